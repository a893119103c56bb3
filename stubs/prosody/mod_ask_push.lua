-- Part of the stand-in backend's push service (stubs/backend/server.py, component "messagepush.lll"):
-- a chat message carrying a consultation's askid is held and shown to the stand-in first, which sends
-- the pushes it brings (a doctor's first message takes a waiting question: push 2) and then releases
-- it, so the patient gets the push before the message, as from the backend when a doctor takes a
-- question. Released after 3 s when the stand-in does not answer.
local st = require "util.stanza";

local push = "messagepush.lll";
local held, seq = {}, 0;

local function release(key)
	local h = held[key];
	held[key] = nil;
	if h then
		h.event.released = true;
		module:fire_event(h.name, h.event);
	end
end

local function hold(name, event)
	local body = event.stanza:get_child_text("body");
	if event.released or not body or not body:find('"askid"', 1, true) then
		return;
	end
	seq = seq + 1;
	local key = tostring(seq);
	held[key] = { name = name, event = event };
	module:send(st.message({ from = module.host, to = push, id = key }):add_child(st.clone(event.stanza)));
	module:add_timer(3, function() release(key); end);
	return true;
end

module:hook("message/bare", function(event) return hold("message/bare", event); end, 10);
module:hook("message/full", function(event) return hold("message/full", event); end, 10);

-- The stand-in's answer: <message from="messagepush.lll" to="<this host>" id="<key>"/>.
module:hook("message/host", function(event)
	if event.stanza.attr.from == push then
		release(event.stanza.attr.id);
		return true;
	end
end, 10);
