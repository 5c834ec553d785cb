#!/usr/bin/env bash
# Build step (generate-test-resources): the backend replacement's TLS key pair and the test JVM's trust store.
# Makes, when missing or older than stubs/hosts, target/stubs/keystore.jks (the server's key pair, with a
# subject alternative name for every host name in stubs/hosts, localhost and 127.0.0.1) and
# target/stubs/truststore.jks (that certificate only). Both stores use the password changeit.
set -euo pipefail
cd "$(dirname "$0")/.."

out=target/stubs
keystore=$out/keystore.jks
truststore=$out/truststore.jks
pass=changeit

if [ -f "$keystore" ] && [ -f "$truststore" ] && [ ! stubs/hosts -nt "$keystore" ]; then
    exit 0
fi

mkdir -p "$out"
rm -f "$keystore" "$truststore" "$out/backend.crt" "$out/keytool.log"

san="dns:localhost,ip:127.0.0.1"
for host in $(awk '!/^[[:space:]]*#/ && NF >= 2 { for (i = 2; i <= NF; i++) print $i }' stubs/hosts | sort -u); do
    [ "$host" = localhost ] && continue
    san="$san,dns:$host"
done

log=$out/keytool.log
kt() {
    if ! keytool "$@" >>"$log" 2>&1; then
        cat "$log" >&2
        exit 1
    fi
}
kt -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=jitv backend stand-in" -ext "SAN=$san" \
    -storetype JKS -keystore "$keystore" -storepass "$pass" -keypass "$pass"
kt -exportcert -noprompt -alias backend -keystore "$keystore" -storepass "$pass" -file "$out/backend.crt"
kt -importcert -noprompt -alias backend -file "$out/backend.crt" \
    -storetype JKS -keystore "$truststore" -storepass "$pass"
echo "keys.sh: made $keystore and $truststore (SAN $san)"
