#!/bin/sh
# Makes a local test CA and a server certificate for the given host names (for the HTTPS
# stand-ins), in <folder>: server.p12 (the server's key and certificate chain), truststore.p12
# (the CA, for -Djavax.net.ssl.trustStore) and hosts (the names on 127.0.0.1, for
# -Djdk.net.hosts.file). Passwords are "changeit". Usage: make-certs.sh <folder> <host name>...
set -e
dir=$1; shift
mkdir -p "$dir"
cd "$dir"
[ -f truststore.p12 ] && [ -f server.p12 ] && [ -f hosts ] && exit 0
rm -f ca.p12 server.p12 truststore.p12 ca.crt server.csr server.crt
san=",ip:127.0.0.1"
for name in "$@"; do san="$san,dns:$name"; done
kt="keytool -storetype PKCS12 -storepass changeit -keypass changeit"
$kt -genkeypair -keystore ca.p12 -alias ca -keyalg RSA -keysize 2048 -dname "CN=eG test CA" -ext bc:c -validity 3650
$kt -exportcert -keystore ca.p12 -alias ca -rfc -file ca.crt
$kt -genkeypair -keystore server.p12 -alias server -keyalg RSA -keysize 2048 -dname "CN=$1" -validity 3650
$kt -certreq -keystore server.p12 -alias server -file server.csr
$kt -gencert -keystore ca.p12 -alias ca -infile server.csr -outfile server.crt -rfc -ext "san=${san#,}" -validity 3650
$kt -importcert -keystore server.p12 -alias ca -file ca.crt -noprompt
$kt -importcert -keystore server.p12 -alias server -file server.crt
$kt -importcert -keystore truststore.p12 -alias ca -file ca.crt -noprompt
{ echo "127.0.0.1 localhost $(hostname)"; for name in "$@"; do echo "127.0.0.1 $name"; done; } > hosts
