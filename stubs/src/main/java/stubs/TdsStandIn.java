package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Microsoft SQL Server, for the jTDS driver: a TDS 7.1 server on 127.0.0.1 (login
 * with SQL Server authentication, SQL batches; no encryption, no RPC) that hands each statement
 * of a batch to the served engine H2 in its MSSQLServer mode. The run's SQL script (H2's dialect)
 * seeds the engine: a schema per database (USE switches to it), the sys tables the queries read,
 * and sys.server_properties (property_name, property_value), which SERVERPROPERTY('name') and
 * @@name read (the product version there is also the one the login answers). A function a query
 * applies to each row's column ("CROSS APPLY sys.f(t.col) alias") is seeded as a table holding
 * that column, and joined on it. SET and transaction statements are accepted without effect.
 * Statements H2 cannot run are answered with SQL Server's error 102.
 * Usage: TdsStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;seed.sql&gt;
 */
public class TdsStandIn
{
	private static int databases = 0;

	public static ServerSocket start(int port, final String user, final String password, File seed) throws Exception
	{
		final String url = "jdbc:h2:mem:tds" + (++databases) + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement())
		{
			st.execute("RUNSCRIPT FROM '" + seed.getAbsolutePath().replace("'", "''") + "'");
			ArrayList schemas = new ArrayList();
			try (ResultSet rs = st.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"))
			{
				while (rs.next())
					schemas.add(rs.getString(1));
			}
			for (int i = 0; i < schemas.size(); i++)
				if (!schemas.get(i).equals("INFORMATION_SCHEMA"))
					st.execute("CREATE ALIAS IF NOT EXISTS \"" + schemas.get(i) + "\".SERVERPROPERTY FOR 'stubs.TdsStandIn.serverProperty'");
		}
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("TdsStandIn")
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try
					{
						final Socket client = server.accept();
						new Thread("TdsStandIn-client")
						{
							public void run()
							{
								try (Socket s = client; Connection db = DriverManager.getConnection(url))
								{
									new Session(s, db, user, password).serve();
								}
								catch (Exception e)
								{
								}
							}
						}.start();
					}
					catch (IOException e)
					{
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/**
	 * SERVERPROPERTY(name) and @@name: the value of sys.server_properties.
	 */
	public static String serverProperty(Connection db, String name) throws SQLException
	{
		try (PreparedStatement ps = db.prepareStatement("SELECT property_value FROM sys.server_properties WHERE LOWER(property_name) = LOWER(?)"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static class Session
	{
		private static final Pattern GLOBAL = Pattern.compile("@@(\\w+)");
		// CROSS APPLY schema.function(alias.column) alias
		private static final Pattern APPLY = Pattern.compile("(?i)CROSS\\s+APPLY\\s+(\\w+\\.\\w+)\\s*\\(\\s*(\\w+)\\.(\\w+)\\s*\\)\\s+(\\w+)");
		private static final Pattern USE = Pattern.compile("(?i)^USE\\s+[\\[\"]?([^\\]\"]+)[\\]\"]?$");
		private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };
		private DataInputStream in;
		private OutputStream out;
		private Connection db;
		private String user, password, database = "master";
		private ByteArrayOutputStream reply = new ByteArrayOutputStream();

		Session(Socket socket, Connection db, String user, String password) throws IOException
		{
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
			this.db = db;
			this.user = user;
			this.password = password;
		}

		void serve() throws Exception
		{
			int[] type = new int[1];
			byte[] message;
			while ((message = readMessage(type)) != null)
			{
				if (type[0] == 0x12)
					preLogin();
				else if (type[0] == 0x10)
				{
					if (!login(message))
						return;
				}
				else if (type[0] == 0x01)
					batch(new String(message, StandardCharsets.UTF_16LE));
				else if (type[0] == 0x06)
					done(0x20, 0, 0);
				else
				{
					// Any other request, RPC included, gets error 102 here; SQL Server runs RPC
					// requests rather than refusing them.
					error(102, "The stand-in runs only SQL batches.");
					done(0x02, 0, 0);
				}
				send();
			}
		}

		private byte[] readMessage(int[] type) throws IOException
		{
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			byte[] header = new byte[8];
			while (true)
			{
				try
				{
					in.readFully(header);
				}
				catch (IOException e)
				{
					return null;
				}
				type[0] = header[0] & 0xFF;
				byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
				in.readFully(body);
				message.write(body);
				if ((header[1] & 0x01) != 0)
					return message.toByteArray();
			}
		}

		private void send() throws IOException
		{
			byte[] data = reply.toByteArray();
			reply.reset();
			int offset = 0, packet = 1;
			do
			{
				int length = Math.min(4088, data.length - offset);
				boolean last = offset + length >= data.length;
				out.write(new byte[] { 0x04, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, (byte) packet++, 0 });
				out.write(data, offset, length);
				offset += length;
			}
			while (offset < data.length);
			out.flush();
		}

		private void preLogin()
		{
			int[] version = version();
			// options: version, encryption (not supported), end
			reply.write(new byte[] { 0x00, 0x00, 0x0B, 0x00, 0x06, 0x01, 0x00, 0x11, 0x00, 0x01, (byte) 0xFF,
					(byte) version[0], (byte) version[1], (byte) (version[2] >> 8), (byte) version[2], 0, 0, 0x02 }, 0, 18);
		}

		private boolean login(byte[] packet) throws Exception
		{
			String name = loginString(packet, 40);
			String secret = loginString(packet, 44);
			String database = loginString(packet, 68);
			if (!name.equals(user) || !secret.equals(password))
			{
				error(18456, "Login failed for user '" + name + "'.");
				done(0x02, 0, 0);
				send();
				return false;
			}
			if (database.length() > 0)
			{
				try (Statement st = db.createStatement())
				{
					st.execute("USE \"" + database.replace("\"", "\"\"") + "\"");
				}
				catch (SQLException e)
				{
					error(4060, "Cannot open database \"" + database + "\" requested by the login. The login failed.");
					done(0x02, 0, 0);
					send();
					return false;
				}
				envChange(1, database, this.database);
				this.database = database;
			}
			// The packet size is always 4096, whatever the login asks for; SQL Server can agree to
			// the size the client requests.
			envChange(4, "4096", "4096");
			ByteArrayOutputStream collation = new ByteArrayOutputStream();
			collation.write(0xE3);
			word(collation, 8);
			collation.write(7);
			collation.write(5);
			collation.write(COLLATION, 0, 5);
			collation.write(0);
			reply.write(collation.toByteArray(), 0, collation.size());
			int[] version = version();
			ByteArrayOutputStream ack = new ByteArrayOutputStream();
			ack.write(1);
			ack.write(new byte[] { 0x71, 0x00, 0x00, 0x01 }, 0, 4);
			bVarChar(ack, "Microsoft SQL Server");
			ack.write(new byte[] { (byte) version[0], (byte) version[1], (byte) (version[2] >> 8), (byte) version[2] }, 0, 4);
			reply.write(0xAD);
			word(reply, ack.size());
			reply.write(ack.toByteArray(), 0, ack.size());
			done(0, 0, 0);
			return true;
		}

		/**
		 * The string whose offset and length (in characters) stand at pos of a LOGIN7 message;
		 * the password's bytes are swapped in their halves and XORed with 0xA5, as TDS sends them.
		 */
		private static String loginString(byte[] packet, int pos)
		{
			int offset = (packet[pos] & 0xFF) | (packet[pos + 1] & 0xFF) << 8;
			int length = 2 * ((packet[pos + 2] & 0xFF) | (packet[pos + 3] & 0xFF) << 8);
			byte[] text = new byte[length];
			System.arraycopy(packet, offset, text, 0, length);
			if (pos == 44)
				for (int i = 0; i < length; i++)
				{
					int b = (text[i] & 0xFF) ^ 0xA5;
					text[i] = (byte) ((b << 4 | b >> 4) & 0xFF);
				}
			return new String(text, StandardCharsets.UTF_16LE);
		}

		/**
		 * Major, minor and build of the product version in sys.server_properties.
		 */
		private int[] version()
		{
			int[] version = new int[3];
			try
			{
				String[] parts = String.valueOf(serverProperty(db, "ProductVersion")).split("\\.");
				for (int i = 0; i < 3 && i < parts.length; i++)
					version[i] = Integer.parseInt(parts[i]);
			}
			catch (Exception e)
			{
			}
			return version;
		}

		private void batch(String text) throws IOException
		{
			ArrayList statements = split(text);
			for (int i = 0; i < statements.size(); i++)
			{
				int more = i + 1 < statements.size() ? 0x01 : 0;
				String sql = (String) statements.get(i);
				String upper = sql.toUpperCase();
				// SET and transaction statements only get a DONE here and change nothing; in SQL
				// Server they set session options and begin, commit or roll back transactions.
				if (upper.startsWith("SET ") || upper.startsWith("IF @@TRANCOUNT") || upper.matches("^(BEGIN|COMMIT|ROLLBACK)( TRAN.*)?$"))
				{
					done(more, 0, 0);
					continue;
				}
				Matcher use = USE.matcher(sql);
				try (Statement st = db.createStatement())
				{
					boolean hasRows = st.execute(APPLY.matcher(GLOBAL.matcher(sql).replaceAll("SERVERPROPERTY('@@$1')")).replaceAll("JOIN $1 $4 ON $4.$3 = $2.$3"));
					if (use.matches())
					{
						envChange(1, use.group(1), database);
						database = use.group(1);
					}
					if (hasRows)
					{
						int count = rows(st.getResultSet());
						done(0x10 | more, 0xC1, count);
					}
					else
						done(more | (st.getUpdateCount() >= 0 ? 0x10 : 0), 0, Math.max(st.getUpdateCount(), 0));
				}
				catch (SQLException e)
				{
					// Every failure is reported as error 102 with the first line of H2's message;
					// SQL Server gives each error its own number.
					error(102, e.getMessage().split("\n")[0]);
					done(0x02, 0, 0);
					return;
				}
			}
		}

		/**
		 * The statements of a batch: its lines and ";"-separated parts, outside quotes.
		 */
		private static ArrayList split(String text)
		{
			ArrayList statements = new ArrayList();
			StringBuilder current = new StringBuilder();
			char quote = 0;
			for (int i = 0; i <= text.length(); i++)
			{
				char c = i < text.length() ? text.charAt(i) : '\n';
				if (quote != 0)
				{
					current.append(c);
					if (c == quote)
						quote = 0;
				}
				else if (c == '\'' || c == '"')
				{
					quote = c;
					current.append(c);
				}
				else if (c == ';' || c == '\n' || c == '\r')
				{
					if (current.toString().trim().length() > 0)
						statements.add(current.toString().trim());
					current.setLength(0);
				}
				else
					current.append(c);
			}
			return statements;
		}

		/**
		 * Sends the columns and rows of a result (numbers as INTN or FLTN, truth values as BITN,
		 * the rest as NVARCHAR) and answers how many rows there were.
		 */
		private int rows(ResultSet rs) throws SQLException
		{
			ResultSetMetaData md = rs.getMetaData();
			int columns = md.getColumnCount();
			int[] kinds = new int[columns];
			reply.write(0x81);
			word(reply, columns);
			for (int c = 0; c < columns; c++)
			{
				int type = md.getColumnType(c + 1);
				// Dates, binary data and other types go out as NVARCHAR text, and DECIMAL and
				// NUMERIC as 8-byte floats; SQL Server sends each column in its own TDS type.
				kinds[c] = type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT ? 0x26
						: type == Types.DOUBLE || type == Types.FLOAT || type == Types.REAL || type == Types.DECIMAL || type == Types.NUMERIC ? 0x6D
						: type == Types.BOOLEAN || type == Types.BIT ? 0x68 : 0xE7;
				word(reply, 0);
				word(reply, 0x01);
				reply.write(kinds[c]);
				if (kinds[c] == 0xE7)
				{
					word(reply, 8000);
					reply.write(COLLATION, 0, 5);
				}
				else
					reply.write(kinds[c] == 0x68 ? 1 : 8);
				bVarChar(reply, md.getColumnLabel(c + 1));
			}
			int count = 0;
			while (rs.next())
			{
				count++;
				reply.write(0xD1);
				for (int c = 0; c < columns; c++)
				{
					if (kinds[c] == 0xE7)
					{
						String value = rs.getString(c + 1);
						if (value == null)
							word(reply, 0xFFFF);
						else
						{
							byte[] bytes = value.getBytes(StandardCharsets.UTF_16LE);
							word(reply, bytes.length);
							reply.write(bytes, 0, bytes.length);
						}
						continue;
					}
					long bits = kinds[c] == 0x26 ? rs.getLong(c + 1) : kinds[c] == 0x6D ? Double.doubleToLongBits(rs.getDouble(c + 1)) : rs.getBoolean(c + 1) ? 1 : 0;
					if (rs.wasNull())
						reply.write(0);
					else
					{
						int size = kinds[c] == 0x68 ? 1 : 8;
						reply.write(size);
						for (int b = 0; b < size; b++)
							reply.write((int) (bits >> (8 * b)));
					}
				}
			}
			return count;
		}

		private void envChange(int type, String value, String old)
		{
			ByteArrayOutputStream change = new ByteArrayOutputStream();
			change.write(type);
			bVarChar(change, value);
			bVarChar(change, old);
			reply.write(0xE3);
			word(reply, change.size());
			reply.write(change.toByteArray(), 0, change.size());
		}

		private void error(int number, String message)
		{
			ByteArrayOutputStream error = new ByteArrayOutputStream();
			int4(error, number);
			error.write(1);
			error.write(number == 18456 ? 14 : 16);
			byte[] text = message.getBytes(StandardCharsets.UTF_16LE);
			word(error, message.length());
			error.write(text, 0, text.length);
			bVarChar(error, "TdsStandIn");
			bVarChar(error, "");
			word(error, 1);
			reply.write(0xAA);
			word(reply, error.size());
			reply.write(error.toByteArray(), 0, error.size());
		}

		private void done(int status, int command, int count)
		{
			reply.write(0xFD);
			word(reply, status);
			word(reply, command);
			int4(reply, count);
		}

		private static void bVarChar(ByteArrayOutputStream to, String text)
		{
			byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
			to.write(text.length());
			to.write(bytes, 0, bytes.length);
		}

		private static void word(ByteArrayOutputStream to, int value)
		{
			to.write(value);
			to.write(value >> 8);
		}

		private static void int4(ByteArrayOutputStream to, int value)
		{
			word(to, value);
			word(to, value >> 16);
		}
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		Thread.currentThread().join();
	}
}
