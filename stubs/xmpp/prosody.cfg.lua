-- Stand-in: the chat server that the school backend would run (Debian's prosody), for runs and tests on
-- this machine. The app signs in as its uid with the password "123456" on 127.0.0.1:5222, domain
-- "localhost"; group chats are rooms of conference.localhost. Started by stubs/xmpp/start.sh.
-- Its data, pid and log go to $XMPP_STUB_DIR (default /tmp/eduyun-xmpp).
local dir = ENV_XMPP_STUB_DIR or "/tmp/eduyun-xmpp"

data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = { "disco", "roster", "saslauth", "offline", "ping", "posix" }
modules_disabled = { "s2s", "tls" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
prosodyctl_service_warnings = false
-- Test JVMs side by side sign in as the same uid and resource: the later one gets another resource
-- instead of closing the earlier one's session.
conflict_resolve = "random"

VirtualHost "localhost"

-- Class and group chats: a room opens to whoever joins first and stays; the app keeps its own history.
Component "conference.localhost" "muc"
    muc_room_locking = false
    muc_room_default_persistent = true
    muc_room_default_history_length = 0
