-- Prosody configuration of the XMPP stand-in: Debian's prosody in place of the app's chat server
-- (Openfire in the code's comments). Used by start.sh beside this file, which sets XMPP_RUN_DIR
-- (target/prosody: pid, data, logs, groups file) and XMPP_STUB_DIR (this folder, for
-- mod_bare_conflict.lua). 127.0.0.1:5222, domain "localhost", no TLS,
-- plain auth (Smack 3.2.1 has no SCRAM), no s2s; mod_groups puts every account in one group, so
-- each roster holds all others with subscription "both" and presence flows.
local run = ENV_XMPP_RUN_DIR

run_as_root = true
prosody_user = "root"
prosody_group = "root"
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }
certificates = run -- none: no TLS

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

plugin_paths = { ENV_XMPP_STUB_DIR }
modules_enabled = { "roster"; "saslauth"; "groups"; "bare_conflict" }
modules_disabled = { "s2s" }
groups_file = run .. "/groups.txt"

VirtualHost "localhost"
