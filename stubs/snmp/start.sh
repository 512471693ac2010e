#!/bin/bash
# Starts Debian's snmpd on udp:127.0.0.1:<port>, community "public", with the enterprise OIDs
# (.1.3.6.1.4.1) served from a walk file by pass_persist.py. Its files go to <folder>.
# Usage: start.sh <port> <walk file> <folder>; prints snmpd's process id.
set -euo pipefail
port=$1; walk=$(realpath "$2"); dir=$3
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir"
cat > "$dir/snmpd.conf" <<CONF
agentAddress udp:127.0.0.1:$port
rocommunity public 127.0.0.1
pass_persist .1.3.6.1.4.1 /usr/bin/python3 $here/pass_persist.py $walk
CONF
MIBS= /usr/sbin/snmpd -f -C -c "$dir/snmpd.conf" -Lf "$dir/snmpd.log" -M /dev/null >/dev/null 2>&1 &
pid=$!
for i in $(seq 50); do
  grep -q "NET-SNMP version" "$dir/snmpd.log" 2>/dev/null && break
  sleep 0.2
done
echo $pid
