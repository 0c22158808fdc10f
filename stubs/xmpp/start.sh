#!/usr/bin/env bash
# Stand-in: starts the chat server that the school backend would run (Debian's prosody) on 127.0.0.1:5222
# with stubs/xmpp/prosody.cfg.lua, and registers the seeded users (stubs/server/seed.json) and the seeded watch
# (t_ and its IMEI, stubs/server/seed_device.json) with the
# password the app signs in with. Installs prosody when missing. Running it again is fine.
# Data, pid and log: $XMPP_STUB_DIR (default /tmp/eduyun-xmpp).
set -euo pipefail
cd "$(dirname "$0")"
export XMPP_STUB_DIR="${XMPP_STUB_DIR:-/tmp/eduyun-xmpp}"
CFG="$PWD/prosody.cfg.lua"
USERS="10001 10002 20001 30001 30002 40001 t_860000000000001"
PASSWORD=123456

if ! command -v prosody >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
fi
mkdir -p "$XMPP_STUB_DIR/data" "$XMPP_STUB_DIR/certs"
# As root, prosody and prosodyctl drop to the user prosody: let it write there.
if [ "$(id -u)" = 0 ] && id prosody >/dev/null 2>&1; then chown -R prosody "$XMPP_STUB_DIR"; fi

answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! answers; then
  # prosodyctl drops root (to the user prosody) before it starts the server in the background.
  timeout 60 prosodyctl --config "$CFG" start || true
  for _ in $(seq 1 50); do answers && break; sleep 0.2; done
  answers || { echo "prosody did not start; see $XMPP_STUB_DIR/prosody.log" >&2; exit 1; }
fi
for uid in $USERS; do
  timeout 30 prosodyctl --config "$CFG" register "$uid" localhost "$PASSWORD"
done
echo "prosody answers on 127.0.0.1:5222 (users $USERS)"
