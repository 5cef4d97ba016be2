#!/usr/bin/env bash
# Prepares (prepare), starts (start) or stops (stop) stubs/server/StandInServer.java, the stand-in for the
# servers the app names. prepare makes target/stand-in (or $STAND_IN_DIR): a self-signed certificate with
# every host as a SAN (server.p12, server.cer), a trust store for the JVM that runs the app (truststore.jks,
# password stand-in) and a hosts file (hosts, for -Djdk.net.hosts.file) mapping every host to a loopback
# address of this folder's own (ip), so that two builds' servers don't meet. start runs the server there on
# ports 80 and 443 (log server.log, pid in pid; what is posted goes to stored/, each request to requests.log).
set -euo pipefail
cd "$(dirname "$0")/.."
w=$(realpath -m "${STAND_IN_DIR:-target/stand-in}")
hosts="audio.quran-app.example audio.recitation-service.example books.recitation-service.example
  download.quran-memorizer.example download.app.example download.app-host.example beta.fonts-host.example
  www.feedback-service.example s3.amazonaws.com stand-in-bucket.s3.amazonaws.com stand-in-bucket.s3-us-west-1.amazonaws.com
  graph.facebook.com"
prepare() {
  mkdir -p "$w"
  if [ "$(cat "$w"/cert-hosts 2>/dev/null)" != "$hosts" ]; then  # a new certificate when the host list changes
    rm -f "$w"/server.p12 "$w"/truststore.jks
    san=$(printf 'dns:%s,' $hosts)
    keytool -genkeypair -keystore "$w"/server.p12 -storetype PKCS12 -storepass stand-in -alias stand-in \
      -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=${san%,}" 2>/dev/null
    keytool -exportcert -keystore "$w"/server.p12 -storepass stand-in -alias stand-in -rfc -file "$w"/server.cer
    keytool -importcert -noprompt -keystore "$w"/truststore.jks -storetype JKS -storepass stand-in \
      -alias stand-in -file "$w"/server.cer 2>/dev/null
    echo "$hosts" > "$w"/cert-hosts
  fi
  h=$(printf %s "$w" | cksum | cut -d' ' -f1)
  ip=127.$((h % 250 + 1)).$((h / 250 % 250 + 1)).1
  echo $ip > "$w"/ip
  { echo "127.0.0.1 localhost"; echo "127.0.0.1 $(hostname)"; printf "$ip %s\n" $hosts; } > "$w"/hosts
}
stop() {
  if [ -f "$w"/pid ]; then
    p=$(cat "$w"/pid); kill "$p" 2>/dev/null || true
    while kill -0 "$p" 2>/dev/null; do sleep 0.2; done
    rm -f "$w"/pid
  fi
}
case "${1:-}" in
prepare)
  prepare >/dev/null ;;
start)
  prepare
  stop
  java stubs/server/StandInServer.java "$PWD" "$w" "$ip" > "$w"/server.log 2>&1 &
  echo $! > "$w"/pid
  # the server opens its ports once what it serves is built (the first time about 15 s: fonts.zip)
  for i in $(seq 300); do
    kill -0 "$(cat "$w"/pid)" 2>/dev/null || { cat "$w"/server.log; echo "stand-in: the server stopped" >&2; exit 1; }
    if (exec 3<>/dev/tcp/$ip/443) 2>/dev/null; then echo "stand-in: up on $ip (pid $(cat "$w"/pid))"; exit 0; fi
    sleep 1
  done
  echo "stand-in: no answer" >&2; exit 1 ;;
stop)
  stop ;;
*)
  echo "usage: $0 prepare|start|stop" >&2; exit 2 ;;
esac
