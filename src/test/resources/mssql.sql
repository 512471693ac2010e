-- A SQL Server for stubs.TdsStandIn, in H2's dialect: its databases (as schemas), properties
-- and memory counters.
CREATE SCHEMA sys;
CREATE SCHEMA master;
CREATE SCHEMA egdb;
CREATE TABLE sys.server_properties (property_name VARCHAR(128), property_value VARCHAR(512));
INSERT INTO sys.server_properties VALUES
  ('ProductVersion', '15.0.2000.5'), ('ProductLevel', 'RTM'), ('@@MAX_PRECISION', '38'),
  ('@@version', 'Microsoft SQL Server 2019 (RTM) - 15.0.2000.5 (X64) Developer Edition on Linux');
CREATE TABLE sys.databases (name VARCHAR(128), database_id INT, state INT, compatibility_level INT);
INSERT INTO sys.databases VALUES ('master', 1, 0, 150), ('egdb', 5, 0, 150);
CREATE TABLE sys.dm_os_performance_counters (object_name VARCHAR(128), counter_name VARCHAR(128),
  instance_name VARCHAR(128), cntr_value BIGINT, cntr_type INT);
INSERT INTO sys.dm_os_performance_counters VALUES
  ('SQLServer:Memory Manager', 'Total Server Memory (KB)', '', 2097152, 65792),
  ('SQLServer:Memory Manager', 'Target Server Memory (KB)', '', 4194304, 65792),
  ('SQLServer:Memory Manager', 'SQL Cache Memory (KB)', '', 51200, 65792),
  ('SQLServer:Memory Manager', 'Optimizer Memory (KB)', '', 3072, 65792),
  ('SQLServer:Memory Manager', 'Maximum Workspace Memory (KB)', '', 1572864, 65792),
  ('SQLServer:Memory Manager', 'Granted Workspace Memory (KB)', '', 10240, 65792),
  ('SQLServer:Memory Manager', 'Connection Memory (KB)', '', 4096, 65792),
  ('SQLServer:Memory Manager', 'Memory Grants Pending', '', 1, 65792),
  ('SQLServer:Buffer Manager', 'Total Server Memory (KB)', '', 1, 65792);
-- a query waiting for its memory grant, its session and its text (the function
-- dm_exec_sql_text(sql_handle) as a table)
CREATE TABLE sys.dm_exec_query_memory_grants (session_id INT, request_id INT, request_time TIMESTAMP, grant_time TIMESTAMP,
  required_memory_kb BIGINT, used_memory_kb BIGINT, max_used_memory_kb BIGINT, wait_order INT, wait_time_ms BIGINT, sql_handle VARCHAR(64));
INSERT INTO sys.dm_exec_query_memory_grants VALUES (55, 0, '2026-12-12 10:00:00', NULL, 8192, 0, 0, 0, 1500, '0x0200AB');
CREATE TABLE sys.dm_exec_sessions (session_id INT, login_name VARCHAR(128), program_name VARCHAR(128), host_name VARCHAR(128));
INSERT INTO sys.dm_exec_sessions VALUES (55, 'sa', 'report', 'app1');
CREATE TABLE sys.dm_exec_sql_text (sql_handle VARCHAR(64), text VARCHAR(4000));
INSERT INTO sys.dm_exec_sql_text VALUES ('0x0200AB', 'select * from egdb.orders order by total');
