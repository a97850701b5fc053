#!/usr/bin/env bash
# Runs a command with the server stand-in (server.py) up on 127.0.0.1:443, then stops it.
# Makes the certificate, trust store and hosts file in stubs/run/ (none committed) and appends to
# the command the JVM settings that point the app's unchanged addresses at the stand-in:
#   bash stubs/serve.sh mvn -B test
set -euo pipefail
cd "$(dirname "$0")/.."
run=$PWD/stubs/run
rm -rf "$run" && mkdir -p "$run"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -keyout "$run/key.pem" -out "$run/cert.pem" \
    -subj /CN=service.example -addext "subjectAltName=DNS:service.example,DNS:www.service.example" 2>/dev/null
keytool -importcert -noprompt -file "$run/cert.pem" -keystore "$run/trust.p12" -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
echo "127.0.0.1 service.example www.service.example" > "$run/hosts"
python3 stubs/server.py "$run/cert.pem" "$run/key.pem" "$run" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
"$@" "-DstandIn=-Djdk.net.hosts.file=$run/hosts -Djavax.net.ssl.trustStore=$run/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
