-- Prosody module of the XMPP stand-in (stubs/xmpp): a login on a resource that is already online
-- ends the older session with a bare <conflict/> stream error, as the code's chat server does.
-- Prosody would add a <text/> after it, and Smack 3.2.1 names a stream error after its last child,
-- so the app would read "text" and miss the "logged in elsewhere" case.
local resourceprep = require "util.encodings".stringprep.resourceprep;

module:hook("pre-resource-bind", function (event)
	local session = event.session;
	local user = prosody.hosts[session.host].sessions[session.username];
	local old = user and user.sessions[resourceprep(event.resource or "", true) or ""];
	if old then
		old:close({ condition = "conflict" });
	end
end);
