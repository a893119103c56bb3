#!/bin/bash
# Starts and stops the servers the app talks to on this machine: the stand-in backend
# (stubs/backend/server.py; https API port 8293, http media port 8000) and Debian's prosody
# chat server (config stubs/prosody/prosody.cfg.lua; 127.0.0.1:5222, and 5347 for the backend's push component).
#
#   stubs/servers.sh start [outdir]   # default outdir: target/servers
#   stubs/servers.sh stop  [outdir]
#
# BBT_ADDR (default 127.0.0.1) is the loopback address both servers listen on; the JVM's hosts file
# <outdir>/hosts (stubs/hosts pointed at that address) lets several work trees run their servers at once.
#
# start makes, when missing, the backend's self-signed key and certificate (every host name of
# stubs/hosts as subjectAltName; prosody's TLS uses them too) and the PKCS12 trust store the JVM is given:
#   -Djdk.net.hosts.file=<outdir>/hosts
#   -Djavax.net.ssl.trustStore=<outdir>/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# Needs: python3, openssl, keytool (a JDK), prosody and lua-dbi-sqlite3.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
OUT="${2:-target/servers}"
case "$OUT" in /*) ;; *) OUT="$ROOT/$OUT" ;; esac
STOREPASS=changeit
ADDR="${BBT_ADDR:-127.0.0.1}"
PORTS=(5222 8293 8000)

port_open() { (exec 3<>"/dev/tcp/$ADDR/$1") 2>/dev/null; }

alive() { [ -f "$OUT/$1.pid" ] && kill -0 "$(cat "$OUT/$1.pid")" 2>/dev/null; }

wait_ports() {
  for _ in $(seq 1 100); do
    local all=1
    for p in "$@"; do port_open "$p" || all=0; done
    [ "$all" = 1 ] && return 0
    sleep 0.2
  done
  echo "servers.sh: ports $* did not open; see $OUT/*.log" >&2
  return 1
}

make_certs() {
  if [ ! -f "$OUT/server.crt" ] || [ ! -f "$OUT/server.key" ]; then
    local san
    san="$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }' "$ROOT/stubs/hosts")IP:$ADDR"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.appserver.example" \
      -addext "subjectAltName=$san" -keyout "$OUT/server.key" -out "$OUT/server.crt" 2>/dev/null
    rm -f "$OUT/truststore.p12"
  fi
  if [ ! -f "$OUT/truststore.p12" ]; then
    keytool -importcert -noprompt -alias stand-in-backend -file "$OUT/server.crt" \
      -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$STOREPASS" >/dev/null 2>&1
  fi
}

port_free() {
  for p in "$@"; do
    if port_open "$p"; then
      echo "servers.sh: port $p is taken by another process (a system prosody? 'service prosody stop')" >&2
      return 1
    fi
  done
}

start() {
  mkdir -p "$OUT/prosody" "$OUT/media"
  sed "s/^127\.0\.0\.1 /$ADDR /" "$ROOT/stubs/hosts" > "$OUT/hosts"
  make_certs
  if ! alive prosody; then
    port_free 5222
    BBT_SERVERS_DIR="$OUT" BBT_ADDR="$ADDR" BBT_PROSODY_PLUGINS="$ROOT/stubs/prosody" setsid prosody --config "$ROOT/stubs/prosody/prosody.cfg.lua" -F \
      >>"$OUT/prosody.out" 2>&1 < /dev/null &
    echo $! > "$OUT/prosody.pid"
  fi
  wait_ports 5222
  if ! alive backend; then
    port_free 8293 8000
    setsid python3 "$ROOT/stubs/backend/server.py" --out "$OUT" --cert "$OUT/server.crt" --key "$OUT/server.key" \
      --prosody-config "$ROOT/stubs/prosody/prosody.cfg.lua" --addr "$ADDR" >>"$OUT/backend.log" 2>&1 < /dev/null &
    echo $! > "$OUT/backend.pid"
  fi
  wait_ports "${PORTS[@]}"
  echo "servers up: backend https://$ADDR:8293 http://$ADDR:8000, chat $ADDR:5222 (out: $OUT)"
}

stop() {
  for name in backend prosody; do
    if alive "$name"; then
      local pid
      pid="$(cat "$OUT/$name.pid")"
      kill "$pid"
      for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
      kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    fi
    rm -f "$OUT/$name.pid"
  done
  echo "servers stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop [outdir]" >&2; exit 2 ;;
esac
