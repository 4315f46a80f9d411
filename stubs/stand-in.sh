#!/usr/bin/env bash
# Starts or stops the local stand-in for the operator's servers and the set-top box
# (stubs/server/StandIn.java). Usage: stubs/stand-in.sh start|stop   (port 443 needs root)
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=target/stand-in
HOSTS=$(sed -e 's/#.*//' stubs/hosts | tr ' \t' '\n\n' | grep -v -e '^127\.' -e '^$' | sort -u)
PORTS="443 5430 28359"

stop() {
  if [ -f "$DIR/pid" ]; then
    local pid; pid=$(cat "$DIR/pid")
    if kill -0 "$pid" 2>/dev/null; then
      kill "$pid"
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
      kill -9 "$pid" 2>/dev/null || true
    fi
    rm -f "$DIR/pid"
  fi
}

keys() {
  local san; san="$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1"
  if [ -f "$DIR/keystore.jks" ] && [ -f "$DIR/truststore.jks" ] && [ "$(cat "$DIR/san.txt" 2>/dev/null)" = "$san" ]; then return; fi
  rm -f "$DIR/keystore.jks" "$DIR/truststore.jks" "$DIR/stand-in.pem"
  keytool -genkeypair -noprompt -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
    -ext "SAN=$san" -keystore "$DIR/keystore.jks" -storetype JKS -storepass changeit -keypass changeit >>"$DIR/keytool.log" 2>&1
  keytool -exportcert -rfc -alias stand-in -keystore "$DIR/keystore.jks" -storepass changeit -file "$DIR/stand-in.pem" >>"$DIR/keytool.log" 2>&1
  keytool -importcert -noprompt -alias stand-in -file "$DIR/stand-in.pem" -keystore "$DIR/truststore.jks" -storetype JKS -storepass changeit >>"$DIR/keytool.log" 2>&1
  echo "$san" > "$DIR/san.txt"
}

classpath() {
  local ok=1 jar
  if [ -s "$DIR/cp.txt" ]; then
    for jar in $(tr ':' ' ' < "$DIR/cp.txt"); do [ -f "$jar" ] || ok=0; done
    [ $ok = 1 ] && return
  fi
  mvn -q -o dependency:build-classpath -Dmdep.outputFile="$DIR/cp-all.txt" >/dev/null 2>&1 \
    || mvn -q dependency:build-classpath -Dmdep.outputFile="$DIR/cp-all.txt"
  tr ':' '\n' < "$DIR/cp-all.txt" | grep -E '/(gson|Java-WebSocket|slf4j-api)-[0-9][^/]*\.jar$' | paste -sd: > "$DIR/cp.txt"
  [ "$(tr ':' '\n' < "$DIR/cp.txt" | grep -c .)" -ge 3 ] || { echo "stand-in: gson/Java-WebSocket not found on the class path" >&2; exit 1; }
}

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() {
  stop
  mkdir -p "$DIR"
  keys
  classpath
  local cp; cp=$(cat "$DIR/cp.txt")
  rm -rf "$DIR/classes"
  javac -nowarn -encoding UTF-8 -cp "$cp" -d "$DIR/classes" stubs/server/*.java
  nohup java -Djdk.net.hosts.file=stubs/hosts -cp "$DIR/classes:$cp" StandIn "$DIR/keystore.jks" changeit \
    > "$DIR/server.log" 2>&1 < /dev/null &
  echo $! > "$DIR/pid"
  for _ in $(seq 600); do
    if ! kill -0 "$(cat "$DIR/pid")" 2>/dev/null; then
      echo "stand-in: server exited; see $DIR/server.log" >&2; tail -20 "$DIR/server.log" >&2; rm -f "$DIR/pid"; exit 1
    fi
    local all=1 p
    for p in $PORTS; do up "$p" || all=0; done
    if [ $all = 1 ]; then echo "stand-in: running (pid $(cat "$DIR/pid")), log $DIR/server.log"; return; fi
    sleep 0.1
  done
  echo "stand-in: ports $PORTS did not open within 60 s" >&2; stop; exit 1
}

case "${1:-}" in
  start) start ;;
  stop) stop; echo "stand-in: stopped" ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
