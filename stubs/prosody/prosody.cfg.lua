-- Chat server configuration: Debian's prosody serving the app's XMPP domains for the
-- stand-in backend (stubs/backend/server.py). Started by stubs/servers.sh, which sets
-- BBT_SERVERS_DIR to the absolute output directory (data and log go there; the script
-- writes the pid file).
-- Accounts, rosters and the message archive live in one SQLite file that server.py also
-- reads and writes (it creates the chat accounts and reads the chat history).
-- server.py is also the component "messagepush.lll" (port 5347) that sends the backend's pushes;
-- mod_ask_push (beside this file) shows it consultation messages before they are delivered.

local out = ENV_BBT_SERVERS_DIR or "/tmp/bbt-servers"

run_as_root = true
data_path = out .. "/prosody"
certificates = out .. "/prosody"
log = { { levels = { min = "info" }, to = "file", filename = out .. "/prosody.log" } }

interfaces = { ENV_BBT_ADDR or "127.0.0.1" }
c2s_ports = { 5222 }
-- Clients start TLS with the stand-in backend's key and certificate (stubs/servers.sh makes them).
c2s_require_encryption = true
ssl = { key = out .. "/server.key", certificate = out .. "/server.crt" }
authentication = "internal_plain"

storage = "sql"
sql = { driver = "SQLite3", database = "prosody.sqlite" }
default_archive_policy = true
archive_expires_after = "never"

plugin_paths = { ENV_BBT_PROSODY_PLUGINS }
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix", "mam", "private", "vcard", "ask_push" }
modules_disabled = { "s2s" }
component_ports = { 5347 }
component_interfaces = { ENV_BBT_ADDR or "127.0.0.1" }

-- Main domain (BaseActivity.YUMING) and the placeholder domains the chat screens name.
VirtualHost "appserver.example"
VirtualHost "clinic.example"
VirtualHost "app-host.example"
VirtualHost "chat.example"
VirtualHost "app.example"
VirtualHost "health-app.example"
VirtualHost "sugar-tracker.example"
VirtualHost "records.example"
VirtualHost "medapp.example"
VirtualHost "service.example"
VirtualHost "im.example"
VirtualHost "app-server.example"

-- The backend's push service (server.py, XEP-0114).
Component "messagepush.lll"
component_secret = "push-stand-in"
