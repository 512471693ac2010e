package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the AWS endpoints the WorkSpaces test calls, on 127.0.0.1: WorkSpaces'
 * DescribeWorkspaces (JSON) and CloudWatch's GetMetricStatistics (the RPC v2 CBOR protocol the
 * SDK speaks to CloudWatch).
 * It answers from a JSON data file, read at each request: {"workspaces": [the WorkSpaces, as
 * DescribeWorkspaces lists them], "metrics": {WorkSpace id: {metric: value}}}; a metric's value
 * is the one datapoint of any statistic. Request signatures are not checked.
 * Usage: AwsStandIn &lt;port&gt; &lt;data file&gt;
 */
public class AwsStandIn
{
	public static HttpServer start(int port, final File data) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, data));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File dataFile) throws java.io.IOException
	{
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		byte[] requestBytes = exchange.getRequestBody().readAllBytes();
		String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
		if ("WorkspacesService.DescribeWorkspaces".equals(target))
		{
			// Request filters such as WorkspaceIds are ignored, and every WorkSpace is returned
			// unpaged, unlike the service.
			JSONArray workspaces = data.optJSONArray("workspaces") == null ? new JSONArray() : data.getJSONArray("workspaces");
			reply(exchange, 200, "application/x-amz-json-1.1", new JSONObject().put("Workspaces", workspaces).toString().getBytes(StandardCharsets.UTF_8));
		}
		else
		{
			// CloudWatch: POST /service/GraniteServiceVersion20100801/operation/GetMetricStatistics
			Map request = new ObjectMapper(new CBORFactory()).readValue(requestBytes, Map.class);
			String metric = (String) request.get("MetricName");
			// Only the first statistic and dimension are read. CloudWatch returns every requested
			// statistic in each datapoint.
			String statistic = (String) ((List) request.get("Statistics")).get(0);
			String resource = (String) ((Map) ((List) request.get("Dimensions")).get(0)).get("Value");
			JSONObject values = data.optJSONObject("metrics") == null ? null : data.getJSONObject("metrics").optJSONObject(resource);
			ByteArrayOutputStream cbor = new ByteArrayOutputStream();
			CBORGenerator out = new CBORFactory().createGenerator(cbor);
			out.writeStartObject();
			out.writeStringField("Label", metric);
			out.writeFieldName("Datapoints");
			out.writeStartArray();
			if (values != null && values.has(metric))
			{
				out.writeStartObject();
				out.writeFieldName("Timestamp");
				out.writeTag(1);
				out.writeNumber(System.currentTimeMillis() / 1000.0);
				out.writeNumberField(statistic, values.getDouble(metric));
				out.writeStringField("Unit", "Count");
				out.writeEndObject();
			}
			out.writeEndArray();
			out.writeEndObject();
			out.close();
			exchange.getResponseHeaders().set("smithy-protocol", "rpc-v2-cbor");
			reply(exchange, 200, "application/cbor", cbor.toByteArray());
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws java.io.IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		FileHttpServer.reply(exchange, status, bytes);
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
	}
}
