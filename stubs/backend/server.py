#!/usr/bin/env python3
"""Stand-in for the app's backend server, which cannot be had.

A small working replacement of what the patient app calls on its API host (https, port 8293)
and on its media/H5 host (http, port 8000; both ports also accept the other scheme): sign-up
with SMS codes, login tokens, profiles, glucose readings with statistics and targets, medical
records, medication schedules and their tasks, the drug library, ask-a-doctor questions, private
chats, community posts, friends, fundus-screening bookings, pay orders (never paid), uploads and
the HTML pages the app shows. State lives in memory; uploads are written under the output
directory. Chat accounts are written into the SQLite store of the prosody chat server
(stubs/prosody); its message archive and rosters are read back for chat history and friends. As the
chat server's component "messagepush.lll" it sends the app's pushes (a doctor took a question, replied).
Every request is appended to <out>/requests.log as one JSON line. The version the app is
offered comes from <out>/version.json when that file exists ("no newer version" otherwise);
its package is served at the download URL the version check names.

Usage: server.py --out DIR --cert CERT --key KEY [--prosody-config CFG]
"""
import argparse, contextlib, datetime, hashlib, html, io, json, os, random, re, secrets, socket
import sqlite3, ssl, threading, time, traceback, uuid, urllib.parse, zipfile
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
MAIN_DOMAIN = "appserver.example"
MEDIA_BASE = "http://api.appserver.example:8000/"
DEFAULT_RANGE = {"before": [4.4, 7.0], "after": [4.4, 10.0]}
AFTER_MEAL = (1, 3, 5)
PERIOD_DAYS = {"today": 1, "1_week": 7, "1_month": 30, "3_month": 90}
SLOTS = ["早起空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"]
RECORD_TYPES = ["首诊", "复诊", "化验", "并发症筛查历", "处方", "入院", "出院", "体征", "影像"]
ORGANS = ["眼", "心脏", "肾脏", "足", "血液", "神经系统"]
WEEKDAYS = ["周一", "周二", "周三", "周四", "周五", "周六", "周日"]
ASK_WINDOW = 48 * 3600
SMS_TTL, SMS_TRIES = 600, 5
DM_KEYS = ["dmtype", "diagdate", "syndrome", "controlmode", "illstyle", "symptom", "familyhistory",
           "bmi", "dbp", "sbp", "ghb"]
EXT_KEYS = ["sex", "birthday", "height", "weight", "level", "institution", "department", "address",
            "intro", "skills"]
LOCK = threading.RLock()
OUT = SQLITE = None
DOMAINS = [MAIN_DOMAIN]
S = {}

class Fail(Exception):
    def __init__(self, status, obj):
        super().__init__(status)
        self.status, self.obj = status, obj

class Html(str):
    pass

def fail(code, detail, status=400, **extra):
    raise Fail(status, dict(code=code, detail=detail, **extra))

def fail_re(code, detail, status=400, key="re_status"):
    raise Fail(status, {key: {"code": code, "detail": detail}})

def ok_status(detail="ok", key="re_status", code=0):
    return {key: {"code": code, "detail": detail}}

# ---------------------------------------------------------------- small helpers

def now_ms():
    return str(int(time.time() * 1000))

def today():
    return datetime.date.today()

def stamp(ts=None):
    return datetime.datetime.fromtimestamp(ts or time.time()).strftime("%Y-%m-%d %H:%M:%S")

def parse_day(text):
    try:
        return datetime.date.fromisoformat(str(text)[:10])
    except ValueError:
        return None

def number(v, default=0.0):
    m = re.search(r"-?\d+(\.\d+)?", str(v if v is not None else ""))
    return float(m.group()) if m else default

def as_int(v, default=0):
    try:
        return int(number(v, default))
    except (TypeError, ValueError):
        return default

def next_id(kind):
    S["seq"][kind] += 1
    return S["seq"][kind]

def age_of(birthday):
    m = re.match(r"\s*(\d{4})", str(birthday or ""))
    return today().year - int(m.group(1)) if m else 0

def esc(v):
    return html.escape("" if v is None else str(v))

def chat_jid(uid):
    return "%s@%s" % (uid, MAIN_DOMAIN)

# ---------------------------------------------------------------- users

def new_user(uid, mobile, epwd, typ):
    u = dict(uid=uid, mobile=mobile, epwd=epwd, type=typ, name="", nickname="", head="", druid=0,
             points=0, created=time.time(), share_seen=0, version="", invite_code="",
             ext=dict(sex=0, birthday="", height=0, weight=0, level=0, institution="",
                      department="", address="", intro="", skills=""),
             dm=dict(dmtype=-1, diagdate="", syndrome="", controlmode=-1, illstyle=-1, symptom="",
                     familyhistory="", bmi=0, dbp=0, sbp=0, ghb=0))
    S["users"][uid] = u
    S["mobiles"][mobile] = uid
    return u

def user_of(uid):
    u = S["users"].get(as_int(uid))
    if not u:
        fail(1, "用户不存在", 404)
    return u

def brief(u):
    if not u:
        return {"uid": 0, "name": "", "nickname": "", "head": "", "mobile": "", "type": 0}
    return {k: u[k] for k in ("uid", "name", "nickname", "head", "mobile", "type")}

def userext(u):
    e = dict(u["ext"])
    e["age"] = age_of(e["birthday"])
    return e

def userdm(u):
    d = dict(u["dm"])
    h, w = number(u["ext"]["height"]), number(u["ext"]["weight"])
    if not d["bmi"] and h > 0 and w > 0:
        d["bmi"] = round(w / (h / 100) ** 2, 2)
    return d

def detail(u):
    return {"user": brief(u), "userext": userext(u), "userdm": userdm(u)}

def patients():
    return [u for u in S["users"].values() if u["type"] == 0]

def add_points(u, delta, reason):
    u["points"] += delta
    S["points_log"].setdefault(u["uid"], []).append((time.time(), delta, reason))

def issue_token(uid):
    t = secrets.token_hex(20)
    S["tokens"][t] = uid
    return t

# ---------------------------------------------------------------- chat server store (prosody SQLite)

CHAT_DDL = [
    'CREATE TABLE IF NOT EXISTS "prosody" ("host" TEXT NOT NULL, "user" TEXT NOT NULL, "store" TEXT NOT NULL, '
    '"key" TEXT NOT NULL, "type" TEXT NOT NULL, "value" TEXT NOT NULL)',
    'CREATE INDEX IF NOT EXISTS "prosody_index" ON "prosody" ("host", "user", "store", "key")',
    'CREATE TABLE IF NOT EXISTS "prosodyarchive" ("sort_id" INTEGER PRIMARY KEY AUTOINCREMENT, "host" TEXT NOT NULL, '
    '"user" TEXT NOT NULL, "store" TEXT NOT NULL, "key" TEXT NOT NULL, "when" INTEGER NOT NULL, "with" TEXT NOT NULL, '
    '"type" TEXT NOT NULL, "value" TEXT NOT NULL)',
    'CREATE UNIQUE INDEX IF NOT EXISTS "prosodyarchive_index" ON "prosodyarchive" ("host", "user", "store", "key")',
    'CREATE INDEX IF NOT EXISTS "prosodyarchive_with_when" ON "prosodyarchive" ("host", "user", "store", "with", "when")',
    'CREATE INDEX IF NOT EXISTS "prosodyarchive_when" ON "prosodyarchive" ("host", "user", "store", "when")',
    'CREATE INDEX IF NOT EXISTS "prosodyarchive_sort" ON "prosodyarchive" ("host", "user", "store", "sort_id")',
]

def chat_sql(sql, args=(), many=False):
    with contextlib.closing(sqlite3.connect(SQLITE, timeout=15)) as c:
        with c:
            cur = c.executemany(sql, args) if many else c.execute(sql, args)
            return cur.fetchall()

def set_chat_password(uid, password):
    """Creates or updates the chat account <uid>@<each domain> (prosody's internal_plain store)."""
    chat_sql('DELETE FROM prosody WHERE "user"=? AND store=\'accounts\' AND "key"=\'password\'', (str(uid),))
    chat_sql("INSERT INTO prosody VALUES (?,?,'accounts','password','string',?)",
             [(d, str(uid), password) for d in DOMAINS], many=True)

def archive(uid):
    """The chat messages of uid, as (sender uid, receiver uid, body dict), oldest first."""
    rows = chat_sql('SELECT "when", value FROM prosodyarchive WHERE "user"=? AND store=\'archive\' '
                    'ORDER BY "when", sort_id', (str(uid),))
    out, seen = [], set()
    for when, xml in rows:
        try:
            el = ET.fromstring(xml)
        except ET.ParseError:
            continue
        body = el.findtext("body")
        if body is None:
            body = el.findtext("{jabber:client}body")
        key = (el.get("from", "").split("/")[0], el.get("id"), body)
        if body is None or key in seen:
            continue
        seen.add(key)
        try:
            m = json.loads(body)
        except ValueError:
            m = None
        if not isinstance(m, dict):
            m = {"type": 0, "content": body}
        m.setdefault("jid", el.get("from", "").split("/")[0])
        m.setdefault("fromJid", el.get("to", "").split("/")[0])
        m.setdefault("time", str(when * 1000))
        m.setdefault("msgId", el.get("id") or "")
        out.append((el.get("from", "").split("@")[0], el.get("to", "").split("@")[0], m))
    return out

def roster(uid):
    rows = chat_sql('SELECT "key", value FROM prosody WHERE "user"=? AND store=\'roster\'', (str(uid),))
    peers = []
    for key, value in rows:
        try:
            item = json.loads(value)
        except ValueError:
            continue
        local = key.split("@")[0]
        if isinstance(item, dict) and item.get("subscription") in ("both", "to", "from") and local.isdigit():
            peers.append(int(local))
    return sorted(set(peers))

def chat_message(m, viewer):
    out = dict(m)
    out["direction"] = 0 if str(out.get("jid", "")).split("@")[0] == str(viewer) else 1
    out["msgStatus"] = 1  # delivered: the app stores history rows as they come and sends those still 0
    return out

def chat_text(m):
    return {1: "[语音]", 2: "[图片]", 6: "[病历]", 8: "[提醒]", 9: "[报告]"}.get(as_int(m.get("type")), m.get("content", ""))

# ---------------------------------------------------------------- glucose

def target(uid, slot):
    key = "after" if slot in AFTER_MEAL else "before"
    return (S["ranges"].get(uid) or DEFAULT_RANGE).get(key) or DEFAULT_RANGE[key]

def bg_level(value, lo, hi):
    return "low" if value < lo else "high" if value > hi else "normal"

COLORS = {"low": (61, 142, 240), "normal": (76, 175, 80), "high": (244, 67, 54), None: (158, 158, 158)}

def range_obj(r):
    return {"beforelow": r["before"][0], "beforehigh": r["before"][1],
            "afterlow": r["after"][0], "afterhigh": r["after"][1]}

def readings(uid, days=None):
    first = today() - datetime.timedelta(days=days - 1) if days else None
    out = [x for x in S["bg"].get(uid, {}).values() if not first or parse_day(x["rtime"]) >= first]
    return sorted(out, key=lambda x: (x["rtime"], x["bgtiming"]))

def levels(uid, rows):
    return [bg_level(x["bgvalue"], *target(uid, x["bgtiming"])) for x in rows]

# ---------------------------------------------------------------- request plumbing

ROUTES = []

def route(method, pattern, auth=True):
    def deco(fn):
        ROUTES.append((method, re.compile("^" + pattern + "$"), auth, fn))
        return fn
    return deco

class Req:
    uid = None

    def me(self):
        return S["users"][self.uid]

    def own(self, uid):
        if as_int(uid) != self.uid:
            fail(403, "只能操作自己的数据", 403)
        return self.me()

def parse_multipart(raw, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, {}
    if not m:
        return fields, files
    for part in raw.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head)
        fname = re.search(r'filename="([^"]*)"', head)
        if not name:
            continue
        if fname:
            files[name.group(1)] = (fname.group(1), data)
        else:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files

def log_request(r, status):
    body = r.body if not r.files else dict(r.body, files={k: [v[0], len(v[1])] for k, v in r.files.items()})
    line = json.dumps({"time": stamp(), "port": r.port, "tls": r.tls, "method": r.method, "path": r.path, "query": r.q,
                       "uid": r.uid, "status": status, "body": body}, ensure_ascii=False)
    with open(os.path.join(OUT, "requests.log"), "a", encoding="utf-8") as f:
        f.write(line[:4000] + "\n")

class Handler(BaseHTTPRequestHandler):
    server_version = "StandInBackend/1.0"

    def log_message(self, *args):
        pass

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if not size:
                    self.rfile.readline()
                    return raw
                raw += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def dispatch(self):
        r = Req()
        split = urllib.parse.urlsplit(self.path)
        r.method, r.port = self.command, self.server.server_address[1]
        r.tls = isinstance(self.connection, ssl.SSLSocket)
        r.path = re.sub("/+", "/", urllib.parse.unquote(split.path))
        r.q = {k: v[0] for k, v in urllib.parse.parse_qs(split.query, keep_blank_values=True).items()}
        r.files, r.body = {}, {}
        raw = self.read_body()
        ctype = self.headers.get("Content-Type") or ""
        status, payload = 200, None
        try:
            if ctype.startswith("multipart/"):
                r.body, r.files = parse_multipart(raw, ctype)
            elif raw.strip():
                try:
                    r.body = json.loads(raw.decode("utf-8"))
                except ValueError:
                    r.body = {k: v[0] for k, v in urllib.parse.parse_qs(raw.decode("utf-8", "replace")).items()}
                if not isinstance(r.body, dict):
                    fail(15, "请求数据无效")
            auth = (self.headers.get("Authorization") or "").strip()
            token = auth[6:].strip() if auth.startswith("Token ") else r.q.get("token", "")
            with LOCK:
                r.uid = S["tokens"].get(token)
                for method, rx, need, fn in ROUTES:
                    m = rx.match(r.path)
                    if m and method == r.method:
                        if need and r.uid is None:
                            raise Fail(401, Html(page("请先登录", "<p>登录已失效，请重新登录。</p>"))
                                       if need == "page" else {"detail": "认证令牌无效或缺失", "code": 401})
                        payload = fn(r, *m.groups())
                        break
                else:
                    status, payload = 404, {"detail": "未找到", "code": 404}
        except Fail as e:
            status, payload = e.status, e.obj
        except Exception as e:  # a fault of this stand-in: answer 500 and keep serving
            traceback.print_exc()
            status, payload = 500, {"detail": "%s: %s" % (type(e).__name__, e), "code": 500}
        with LOCK:
            log_request(r, status)
        if isinstance(payload, tuple):
            data, ctype = payload
        elif isinstance(payload, Html):
            data, ctype = payload.encode("utf-8"), "text/html; charset=utf-8"
        else:
            data, ctype = json.dumps(payload, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = dispatch

class Server(ThreadingHTTPServer):
    """Answers http and https on the same port: a TLS ClientHello starts with byte 0x16."""
    daemon_threads = True
    allow_reuse_address = True
    tls = None

    def finish_request(self, request, client_address):
        sock = request
        try:
            request.settimeout(60)
            if request.recv(1, socket.MSG_PEEK) == b"\x16":
                sock = self.tls.wrap_socket(request, server_side=True)
            self.RequestHandlerClass(sock, client_address, self)
        except (OSError, ssl.SSLError):
            pass
        finally:
            if sock is not request:
                sock.close()

# ---------------------------------------------------------------- start and account

@route("GET", r"/api/version/", auth=False)
def version(r):
    info = {"ostype": "android", "patient_ver_no": 0, "patient_ver_name": "", "patient_ver_url": "",
            "patient_ver_feature": "", "patient_force_update": False, "doctor_force_update": False}
    path = os.path.join(OUT, "version.json")
    if os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            info.update(json.load(f))
    if info["patient_ver_no"] and not info["patient_ver_url"]:
        info["patient_ver_url"] = MEDIA_BASE + "download/android/%d.apk" % as_int(info["patient_ver_no"])
    return info

@route("GET", r"/download/android/(\d+)\.apk", auth=False)
def download(r, ver):
    """The package of the version on offer: a zip that names its version (no other version is there)."""
    info = version(r)
    if not info["patient_ver_no"] or as_int(ver) != as_int(info["patient_ver_no"]):
        fail(1, "文件不存在", 404)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("assets/version.json", json.dumps({k: info[k] for k in ("patient_ver_no", "patient_ver_name",
                                                                           "patient_ver_feature")}, ensure_ascii=False))
    return buf.getvalue(), "application/vnd.android.package-archive"

@route("POST", r"/api/sms/verifycode/", auth=False)
def sms_code(r):
    mobile = str(r.body.get("mobile") or "").strip()
    if not mobile:
        fail(1, "没有手机号")
    if not re.fullmatch(r"1\d{10}", mobile):
        fail(5, "短信发送失败")
    code = "%06d" % random.randint(0, 999999)
    S["sms"][mobile] = {"code": code, "at": time.time(), "used": False, "tries": 0}
    print("SMS to %s: verifycode %s" % (mobile, code), flush=True)
    return {"msgid": uuid.uuid4().hex, "verifycode": code, "mobile": mobile}

def check_sms(mobile, code, codes=(4, 5, 6, 7, 8)):
    """Checks and uses up the SMS code sent to mobile; codes = (missing, invalid, used, expired, too many tries)."""
    rec = S["sms"].get(mobile)
    if not code:
        fail(codes[0], "没填写验证码")
    if not rec:
        fail(codes[1], "验证码无效")
    if rec["used"]:
        fail(codes[2], "验证码已经被使用过")
    if time.time() - rec["at"] > SMS_TTL:
        fail(codes[3], "验证码已经过期")
    if rec["tries"] >= SMS_TRIES:
        fail(codes[4], "验证码达到最大重试次数")
    if str(code) != rec["code"]:
        rec["tries"] += 1
        fail(*((codes[4], "验证码达到最大重试次数") if rec["tries"] >= SMS_TRIES else (codes[1], "验证码无效")))
    rec["used"] = True

@route("POST", r"/api/user/", auth=False)
def register(r):
    u = r.body.get("user")
    if not isinstance(u, dict):
        fail(15, "用户数据无效")
    mobile = str(u.get("mobile") or "").strip()
    if not mobile:
        fail(14, "没填写手机号")
    if u.get("type") is None:
        fail(11, "没有用户类型")
    if as_int(u.get("type"), -1) not in (0, 1):
        fail(13, "用户类型无效")
    if not u.get("epwd"):
        fail(12, "没有密码")
    if mobile in S["mobiles"]:
        fail(4, "手机号已经注册")
    code = r.body.get("verifycode") or u.get("verifycode")
    if code:
        check_sms(mobile, code, (15, 15, 15, 15, 15))
    druid, inv = 0, r.body.get("invitcode")
    if inv:
        doc = [d for d in S["users"].values() if d["invite_code"] and d["invite_code"] == str(inv)]
        if not doc:
            fail(2, "邀请码无效")
        druid = doc[0]["uid"]
    user = new_user(next_id("uid"), mobile, str(u["epwd"]), as_int(u.get("type")))
    user["druid"] = druid
    set_chat_password(user["uid"], user["epwd"])
    return {"token": issue_token(user["uid"]), "user": brief(user)}

@route("POST", r"/api/login/", auth=False)
def login(r):
    b = r.body.get("user") if isinstance(r.body.get("user"), dict) else r.body
    mobile = str(b.get("mobile") or "").strip()
    if not mobile:
        fail(3, "没填写手机号")
    if mobile not in S["mobiles"]:
        fail(1, "手机号未注册")
    if not b.get("epwd"):
        fail(4, "没填写密码")
    u = S["users"][S["mobiles"][mobile]]
    if str(b["epwd"]) != u["epwd"]:
        fail(2, "密码错误")
    doc = S["users"].get(u["druid"])
    reply = dict(detail(u), token=issue_token(u["uid"]), doctor=detail(doc) if doc else None)
    reply["user"]["role"] = u["type"]
    return reply

@route("POST", r"/api/password/", auth=False)
def reset_password(r):
    mobile = str(r.body.get("mobile") or "").strip()
    if not mobile:
        fail(1, "没填写手机号")
    if mobile not in S["mobiles"]:
        fail(2, "手机号未注册")
    if not r.body.get("epwd"):
        fail(3, "没填写密码")
    check_sms(mobile, r.body.get("verifycode"))
    u = S["users"][S["mobiles"][mobile]]
    u["epwd"] = str(r.body["epwd"])
    set_chat_password(u["uid"], u["epwd"])
    return {"detail": "密码已重置", "uid": u["uid"]}

@route("GET", r"/api/userdetail/(\w+)/")
def get_detail(r, key):
    uid = S["mobiles"].get(key, as_int(key))
    return detail(user_of(uid))

@route("POST", r"/api/userdetail/(\d+)/")
def set_detail(r, uid):
    u = r.own(uid)
    b = r.body
    for k in ("name", "nickname", "head"):
        if isinstance(b.get("user"), dict) and k in b["user"]:
            u[k] = str(b["user"][k] or "")
    for part, keys in (("userext", EXT_KEYS), ("userdm", DM_KEYS)):
        given = b.get(part)
        if isinstance(given, dict):
            target_dict = u["ext"] if part == "userext" else u["dm"]
            target_dict.update({k: v for k, v in given.items() if k in keys})
    if "version" in b:
        u["version"] = str(b["version"])
    return detail(u)

@route("PUT", r"/api/user/(\d+)/")
def choose_doctor(r, uid):
    u = r.own(uid)
    druid = as_int(r.body.get("druid") or r.body.get("doctor_id") or r.body.get("uid"))
    doc = S["users"].get(druid)
    if not doc or doc["type"] != 1:
        fail(1, "医生不存在")
    u["druid"] = druid
    return {"doctor_info": brief(doc), "user": brief(u)}

@route("GET", r"/api/account/patient/points/(\d+)/")
def points(r, uid):
    u = r.own(uid)
    return {"points": u["points"], "service_times": len([a for a in S["asks"].values() if a["uid"] == u["uid"]]),
            "bg_record_num": len(S["bg"].get(u["uid"], {})),
            "medical_record_num": len([x for x in S["records"].values() if x["uid"] == u["uid"]])}

@route("GET", r"/api/remind/(\d+)/")
def remind(r, uid):
    u = r.own(uid)
    new = [s for s in S["shares"].values() if s["at"] > u["share_seen"] and s["uid"] != u["uid"]]
    ver = version(r)["patient_ver_no"]
    return {"share": len(new), "version": ver, "android_patient_version": ver}

# ---------------------------------------------------------------- beacons

def beacon(r, kind, uid):
    S["beacons"].append({"kind": kind, "uid": as_int(uid), "at": stamp(), "body": r.body})
    return {"detail": "ok", "count": len([b for b in S["beacons"] if b["kind"] == kind and b["uid"] == as_int(uid)])}

route("POST", r"/api/deviceinfo/(?:(\d+)/)?", auth=False)(lambda r, uid=None: beacon(r, "deviceinfo", uid))
route("POST", r"/api/activatesys/(\d+)/", auth=False)(lambda r, uid: beacon(r, "activatesys", uid))
route("POST", r"/api/visitpage/(\d+)/", auth=False)(lambda r, uid: beacon(r, "visitpage", uid))

# ---------------------------------------------------------------- glucose

@route("POST", r"/api/bg/(\d+)/")
def add_bg(r, uid):
    u = r.own(uid)
    slot, value = as_int(r.body.get("bgtiming"), -1), number(r.body.get("bgvalue"))
    day = parse_day(r.body.get("rtime") or today().isoformat())
    if not 0 <= slot <= 7 or not 0 < value <= 40 or not day:
        fail(1, "血糖数据无效")
    rec = {"rtime": day.isoformat(), "bgtiming": slot, "bgvalue": round(value, 1), "at": time.time()}
    S["bg"].setdefault(u["uid"], {})[(rec["rtime"], slot)] = rec
    return dict(rec, level=bg_level(rec["bgvalue"], *target(u["uid"], slot)))

@route("GET", r"/api/bg/(\d+)/")
def get_bg(r, uid):
    u = r.own(uid)
    uid = u["uid"]
    if r.q.get("out") == "current":
        slot = as_int(r.q.get("bgtiming"))
        rec = S["bg"].get(uid, {}).get((today().isoformat(), slot))
        lv = bg_level(rec["bgvalue"], *target(uid, slot)) if rec else None
        red, green, blue = COLORS[lv]
        data = {"bgtiming": slot, "bgvalue": rec["bgvalue"] if rec else 0, "red": red, "green": green,
                "blue": blue, "bgrange": range_obj(S["ranges"][uid]) if uid in S["ranges"] else None,
                "defaultbgrange": range_obj(DEFAULT_RANGE)}
        if rec:
            data["rtime"] = rec["rtime"]
        return dict(ok_status(key="ret_status"), data=data)
    rows = readings(uid, as_int(r.q.get("days")) or None)
    if r.q.get("out") == "matrix":
        days = sorted({x["rtime"] for x in rows}, reverse=True)
        start, num = as_int(r.q.get("startnum")), as_int(r.q.get("num"), 10)
        table = S["bg"].get(uid, {})
        return [{"rtime": d, "bgvalues": [table[(d, s)]["bgvalue"] if (d, s) in table else 0 for s in range(8)]}
                for d in days[start:start + num]]
    return [dict(x, level=lv) for x, lv in zip(rows, levels(uid, rows))]

@route("GET", r"/api/bg/stat/(\d+)/")
def bg_stat(r, uid):
    u = r.own(uid)
    uid = u["uid"]
    if r.q.get("type") == "ranking":
        mine = readings(uid, 7)
        if not mine:
            return {"ranking": -1, "level": 0}
        others = [len(readings(p["uid"], 7)) for p in patients() if p["uid"] != uid]
        ranking = round(100 * len([n for n in others if n < len(mine)]) / len(others)) if others else 100
        share = levels(uid, mine).count("normal") / len(mine)
        return {"ranking": ranking, "level": 1 if share >= 0.8 else 2 if share >= 0.6 else 3}
    rows = readings(uid, PERIOD_DAYS.get(r.q.get("period")))
    lv = levels(uid, rows)
    lo, hi = target(uid, 0)
    return {"high_count": lv.count("high"), "normal_count": lv.count("normal"), "low_count": lv.count("low"),
            "high_value": hi, "low_value": lo, "total": len(rows),
            "average": round(sum(x["bgvalue"] for x in rows) / len(rows), 1) if rows else 0}

@route("GET", r"/api/bg/rangevalue/(\d+)/")
def get_range(r, uid):
    lo, hi = target(r.own(uid)["uid"], 0)
    return {"low_value": lo, "high_value": hi}

def checked_range(lo, hi):
    lo, hi = number(lo), number(hi)
    if not 0 < lo < hi <= 40:
        fail(1, "目标范围无效")
    return [round(lo, 1), round(hi, 1)]

@route("POST", r"/api/bg/rangevalue/(\d+)/")
def set_range(r, uid):
    uid = r.own(uid)["uid"]
    rng = S["ranges"].setdefault(uid, json.loads(json.dumps(DEFAULT_RANGE)))
    rng["before"] = checked_range(r.body.get("low_value"), r.body.get("high_value"))
    return {"low_value": rng["before"][0], "high_value": rng["before"][1]}

@route("POST", r"/api/bg/rangevalue2/(\d+)/")
@route("PUT", r"/api/bg/rangevalue2/(\d+)/")
def set_range2(r, uid):
    uid = r.own(uid)["uid"]
    rng = S["ranges"].setdefault(uid, json.loads(json.dumps(DEFAULT_RANGE)))
    wide = []
    for item in r.body.get("range") or []:
        key = "before" if as_int(item.get("flag")) == 1 else "after"
        rng[key] = checked_range(item.get("low_value"), item.get("high_value"))
        d = DEFAULT_RANGE[key]
        if rng[key][0] < d[0] or rng[key][1] > d[1]:
            wide.append("%s推荐%s-%s" % ("餐前" if key == "before" else "餐后", d[0], d[1]))
    if wide:
        return {"ret_status": {"code": 3, "detail": "saved"}, "data": {"msg": "已保存，目标宽于推荐范围（%s）" % "，".join(wide)}}
    return {"ret_status": {"code": 0, "detail": "saved"}, "data": {"msg": "已保存"}}

ADVICE = {"low": "血糖偏低。请立即补充15克含糖食物，15分钟后复测。",
          "normal": "血糖在您的目标范围内，请继续保持当前的饮食、运动和用药。",
          "high": "血糖偏高。请注意控制饮食、按时用药，持续偏高请咨询医生。"}

def bg_table(rows):
    days = sorted({x["rtime"] for x in rows}, reverse=True)
    table = {(x["rtime"], x["bgtiming"]): x["bgvalue"] for x in rows}
    body = "".join("<tr><td>%s</td>%s</tr>" % (d, "".join("<td>%s</td>" % table.get((d, s), "")
                                                          for s in range(8))) for d in days)
    return "<table><tr><th>日期</th>%s</tr>%s</table>" % ("".join("<th>%s</th>" % s for s in SLOTS), body)

def bg_summary(uid, rows):
    if not rows:
        return "<p>这段时间还没有血糖记录。</p>"
    lv = levels(uid, rows)
    vals = [x["bgvalue"] for x in rows]
    return ("<p>共%d次测量，平均%.1f mmol/L，最高%.1f，最低%.1f。</p><p>达标%d次（%d%%），偏高%d次，偏低%d次。</p>"
            % (len(rows), sum(vals) / len(vals), max(vals), min(vals), lv.count("normal"),
               round(100 * lv.count("normal") / len(rows)), lv.count("high"), lv.count("low")))

@route("GET", r"/api/bg/advice/html/")
def bg_advice(r):
    slot, value = as_int(r.q.get("bgtiming")), number(r.q.get("bgvalue"))
    lo, hi = target(r.uid, slot)
    lv = bg_level(value, lo, hi)
    return Html(page("血糖分析", "<h2>%s %.1f mmol/L</h2><p>目标范围 %s-%s mmol/L</p><p class='%s'>%s</p>"
                     % (SLOTS[slot % 8], value, lo, hi, lv, ADVICE[lv]),
                     "<h3>今日记录</h3>" + bg_table(readings(r.uid, 1)), bg_summary(r.uid, readings(r.uid, 7))))

@route("GET", r"/api/bg/report/html/")
def bg_report(r):
    period = r.q.get("period") if r.q.get("period") in PERIOD_DAYS else "1_week"
    rows = readings(r.uid, PERIOD_DAYS[period])
    title = "分析日报" if period == "today" else "分析周报"
    return Html(page(title, bg_summary(r.uid, rows), bg_table(rows)))

# ---------------------------------------------------------------- medical records and health data

def user_records(uid):
    return sorted([x for x in S["records"].values() if x["uid"] == uid], key=lambda x: (x["rtime"], x["rid"]))

def record_out(rec):
    same = [x for x in user_records(rec["uid"]) if x["type"] == rec["type"]]
    return {"rid": rec["rid"], "rtime": rec["rtime"], "type": rec["type"], "type2": rec["type2"],
            "num": same.index(rec) + 1, "medicaladvice": rec["medicaladvice"],
            "imgs": [{"url": i["url"], "type": i["type"]} for i in rec["imgs"]]}

def record_fields(b, rec):
    for k in ("type", "type2"):
        if k in b:
            rec[k] = as_int(b[k], -1 if k == "type2" else 0)
    if b.get("rtime"):
        rec["rtime"] = str(b["rtime"])[:10]
    if "medicaladvice" in b:
        rec["medicaladvice"] = str(b["medicaladvice"] or "")
    if isinstance(b.get("imgs"), list):
        rec["imgs"] = [{"url": str(i.get("url", "")), "type": as_int(i.get("imgtype", i.get("type"))),
                        "name": i.get("name", "")} for i in b["imgs"] if isinstance(i, dict) and i.get("url")]
    return rec

@route("POST", r"/api/mediacal/(\d+)/")
def add_record(r, uid):
    u = r.own(uid)
    rec = record_fields(r.body, {"rid": next_id("rid"), "uid": u["uid"], "type": 0, "type2": -1,
                                  "rtime": today().isoformat(), "medicaladvice": "", "imgs": [], "at": time.time()})
    S["records"][rec["rid"]] = rec
    return record_out(rec)

def own_record(r, uid, rid):
    rec = S["records"].get(as_int(rid))
    if not rec or rec["uid"] != r.own(uid)["uid"]:
        fail(1, "病历不存在", 404)
    return rec

@route("PUT", r"/api/mediacal/(\d+)/(\d+)/")
def put_record(r, uid, rid):
    return record_out(record_fields(r.body, own_record(r, uid, rid)))

@route("DELETE", r"/api/mediacal/(\d+)/(\d+)/")
def del_record(r, uid, rid):
    del S["records"][own_record(r, uid, rid)["rid"]]
    return {"detail": "deleted", "rid": as_int(rid)}

@route("GET", r"/api/mediacal/(\d+)/")
def list_records(r, uid):
    uid = r.own(uid)["uid"]
    rows = user_records(uid)[::-1]
    if r.q.get("type", "") != "":
        rows = [x for x in rows if x["type"] == as_int(r.q["type"])]
    if r.q.get("date"):
        rows = [x for x in rows if x["rtime"] == r.q["date"][:10]]
    mine = len(user_records(uid))
    others = [len(user_records(p["uid"])) for p in patients() if p["uid"] != uid]
    ranking = 1 if mine == 1 else round(100 * len([n for n in others if n < mine]) / len(others)) if others else 100
    start, num = as_int(r.q.get("startnum")), as_int(r.q.get("num"), 10)
    return [dict(record_out(x), ranking=ranking, total=len(rows)) for x in rows[start:start + num]]

@route("GET", r"/api/medical/list/")
def latest_records(r):
    rows = user_records(r.uid)[::-1][:as_int(r.q.get("num"), 5)]
    return {"data": [{k: v for k, v in record_out(x).items() if k in ("rid", "type", "type2", "num", "rtime")}
                     for x in rows]}

@route("GET", r"/api/userdm/(\d+)/")
def get_dm(r, uid):
    return userdm(r.own(uid))

@route("POST", r"/api/userdm/(\d+)/")
def set_dm(r, uid):
    u = r.own(uid)
    u["dm"].update({k: v for k, v in r.body.items() if k in DM_KEYS})
    return userdm(u)

DM_TYPES = {0: "一型", 1: "二型", 2: "妊娠", 3: "其它"}  # the dmtype names of the app's screens
FACTOR_KINDS = {"kekongweixianyinsu": "risk_factors", "securityindex": "safety_factors"}
DC_RECORDS = {"bloodpressure": ("sbp", "dbp", "heart_rate"), "heightweight": ("height", "weight")}  # risk factors of their day
ARCHIVE_KEYS = ("dmhistory", "smoke", "drink", "labour")

def archives(u):
    a = S["archives"].get(u["uid"], {})
    return dict({k: a.get(k, "" if k == "dmhistory" else -1) for k in ARCHIVE_KEYS}, birthday=u["ext"]["birthday"][:4],
                sex=u["ext"]["sex"], dmtype=u["dm"]["dmtype"], familyhistory=u["dm"]["familyhistory"])

def factor_values(uid, kind, day=None):
    """Stored values of kind for day (or the latest day before it); profile values fill the gaps;
    before any stored day, a lab check record (化验) gives the safety index its day."""
    stored = S["dc"].get((uid, kind), {})
    days = sorted(d for d in stored if not day or d <= day)
    vals = dict(stored[days[-1]]) if days else {}
    u = S["users"][uid]
    if kind == "kekongweixianyinsu":
        for k, v in (("height", u["ext"]["height"]), ("weight", u["ext"]["weight"]),
                     ("sbp", u["dm"]["sbp"]), ("dbp", u["dm"]["dbp"]), ("ga", u["dm"]["ghb"])):
            if v and k not in vals:
                vals[k] = v
    labs = [x["rtime"] for x in user_records(uid)
            if kind == "securityindex" and x["type"] == 2 and (not day or x["rtime"] <= day)]
    return vals, (days[-1] if days else labs[-1] if labs else "")

@route("GET", r"/dc/getdclist/")
def dc_list(r):
    kind = r.q.get("request_type", "").replace("_list", "")
    if kind == "syndrome":
        return dict(ok_status(), data=DATA["complications"],
                    user_data=S["complications"].get(r.uid, {}))
    if kind == "archives":
        return dict(ok_status(), user_data=archives(r.me()))
    if kind not in FACTOR_KINDS:
        fail_re("1", "未知的请求类型")
    vals, day = factor_values(r.uid, kind, r.q.get("created_time") or None)
    user_data = dict(vals, id=day, user=r.uid, created_time=day or r.q.get("created_time", ""), modifytime=day)
    return dict(ok_status(), data=DATA[FACTOR_KINDS[kind]], user_data=user_data)

@route("POST", r"/dc/datacenterinforset/")
def dc_set(r):
    saved = []
    for kind in FACTOR_KINDS:
        vals = r.body.get(kind)
        if isinstance(vals, dict):
            day = str(vals.get("created_time") or today().isoformat())[:10]
            names = {f["name"] for f in DATA[FACTOR_KINDS[kind]]}
            S["dc"].setdefault((r.uid, kind), {}).setdefault(day, {}).update(
                {k: v for k, v in vals.items() if k in names})
            saved.append(kind)
    u, arch = r.me(), r.body.get("archives")
    if isinstance(arch, dict):
        year = str(arch.get("birthday") or "")[:4]
        if year.isdigit() and year != u["ext"]["birthday"][:4]:
            u["ext"]["birthday"] = year
        u["ext"]["sex"] = as_int(arch.get("sex"), u["ext"]["sex"])
        u["dm"].update(dmtype=as_int(arch.get("dmtype"), -1), familyhistory=str(arch.get("familyhistory") or ""))
        S["archives"][u["uid"]] = {k: arch.get(k) for k in ARCHIVE_KEYS}
        saved.append("archives")
    for kind, keys in DC_RECORDS.items():
        vals = r.body.get(kind)
        if isinstance(vals, dict):
            day = str(vals.get("created_time") or today().isoformat())[:10]
            rec = {k: vals[k] for k in keys if k in vals}
            S["dc"].setdefault((r.uid, "kekongweixianyinsu"), {}).setdefault(day, {}).update(rec)
            for part in (u["ext"], u["dm"]):
                part.update({k: v for k, v in rec.items() if k in part})
            if kind == "heightweight":
                u["dm"]["bmi"] = 0  # worked out again from the new values
            saved.append(kind)
    syn = r.body.get("syndrome")
    if isinstance(syn, dict):
        item = str(syn.get("item_id"))
        if item not in {c["item_id"] for c in DATA["complications"]}:
            fail_re("1", "并发症不存在")
        S["complications"].setdefault(r.uid, {})[item] = {"confirmed": as_int(syn.get("confirmed")),
                                                           "confirmed_date": syn.get("confirmed_date", ""),
                                                           "at": stamp()}
        saved.append("syndrome")
    if not saved:
        fail_re("1", "没有可保存的数据")
    return ok_status("保存成功")

# ---------------------------------------------------------------- medication and drug library

def drug_by_dpid(dpid):
    for d in DATA["drugs"]:
        for p in d["packages"]:
            if p["dpid"] == as_int(dpid):
                return d, p
    return None, None

def residual(s):
    drug, pkg = drug_by_dpid(s["dpid"])
    per_pkg = number(pkg["package_quantities"], 1) if pkg else 1
    daily = number(s["single_dose_num"]) * number(s["daily_times"]) * (len(s["period"]) / 7 if s["period"] else 1)
    left = as_int(s["package_num"]) * per_pkg - daily * (time.time() - s["stock_at"]) / 86400
    left = max(0, round(left))
    unit = pkg["dose_unit"] if pkg else ""
    if daily <= 0:
        return {"percent": "100", "text": "剩余%d%s" % (left, unit)}
    days = int(left / daily)
    return {"percent": str(min(100, round(100 * days / 30))), "text": "剩余%d%s，约%d天" % (left, unit, days)}

def schedule_out(s):
    drug, pkg = drug_by_dpid(s["dpid"])
    mm = {k: s[k] for k in ("pid", "dpid", "medicine_name", "enabled", "single_dose_num", "daily_times",
                            "taking_habits", "package_num")}
    mm.update(is_custom_medicine=s["is_custom"], uid=s["uid"],
              dose_unit=pkg["dose_unit"] if pkg else "", package_unit=pkg["package_unit"] if pkg else "",
              drug_spec=pkg["dsc"] if pkg else "",
              reminder_time=[{"reminder_time": t} for t in s["times"]],
              reminder_period=[{"reminder_period": p} for p in s["period"]])
    return {"mm": mm, "precautions": drug["precautions"] if drug else "", "effect": drug["effect"] if drug else "",
            "residual_dose": residual(s)}

@route("GET", r"/api/medication/schedule/(\d+)/")
def schedules(r, uid):
    uid = r.own(uid)["uid"]
    return [schedule_out(s) for s in sorted(S["schedules"].values(), key=lambda s: s["pid"]) if s["uid"] == uid]

@route("POST", r"/api/medication/schedule/(\d+)/")
def save_schedule(r, uid):
    uid = r.own(uid)["uid"]
    mmn = r.body.get("mmn") if isinstance(r.body.get("mmn"), dict) else {}
    s = S["schedules"].get(as_int(mmn.get("pid")))
    if mmn.get("pid") and (not s or s["uid"] != uid):
        fail(1, "用药方案不存在", 404)
    if not s:
        custom = as_int(mmn.get("is_custom_medicine")) == 1 or mmn.get("is_custom_medicine") is True
        drug, pkg = drug_by_dpid(mmn.get("dpid"))
        if not custom and not pkg:
            fail(2, "药品不存在")
        if custom and not mmn.get("medicine_name"):
            fail(3, "没有药品名称")
        s = {"pid": next_id("pid"), "uid": uid, "dpid": 0 if custom else pkg["dpid"], "is_custom": custom,
             "medicine_name": mmn.get("medicine_name") if custom else "%s(%s)" % (drug["generic_name"], drug["trade_name"]),
             "enabled": True, "single_dose_num": 1, "daily_times": 1, "taking_habits": "", "package_num": 0,
             "times": [], "period": [], "stock_at": time.time()}
        S["schedules"][s["pid"]] = s
    for k in ("single_dose_num", "daily_times", "taking_habits", "medicine_name"):
        if k in mmn and (k != "medicine_name" or s["is_custom"]):
            s[k] = mmn[k]
    if "enabled" in mmn:
        s["enabled"] = mmn["enabled"] in (True, 1, "1", "true")
    if "package_num" in mmn:
        s["package_num"], s["stock_at"] = as_int(mmn["package_num"]), time.time()
    if isinstance(r.body.get("reminder_time"), list):
        s["times"] = sorted(str(t.get("reminder_time")) for t in r.body["reminder_time"] if isinstance(t, dict))
    if isinstance(r.body.get("reminder_period"), list):
        s["period"] = sorted({as_int(p.get("reminder_period")) for p in r.body["reminder_period"]
                              if isinstance(p, dict) and 1 <= as_int(p.get("reminder_period")) <= 7})
    out = schedule_out(s)
    return {"pid": s["pid"], "residual_dose": out["residual_dose"], "mm": out["mm"]}

@route("DELETE", r"/api/medication/schedule/(\d+)/(\d+)/")
def del_schedule(r, uid, pid):
    s = S["schedules"].get(as_int(pid))
    if not s or s["uid"] != r.own(uid)["uid"]:
        fail(1, "用药方案不存在", 404)
    del S["schedules"][s["pid"]]
    return {"detail": "deleted", "pid": s["pid"]}

def tasks_on(uid, day):
    out = []
    for s in S["schedules"].values():
        if s["uid"] == uid and s["enabled"] and (not s["period"] or day.isoweekday() in s["period"]):
            mm = schedule_out(s)["mm"]
            out += [{"time": t, "text": s["medicine_name"], "dose": "%s%s" % (s["single_dose_num"], mm["dose_unit"]),
                     "habits": s["taking_habits"]} for t in s["times"]]
    return sorted(out, key=lambda t: t["time"].zfill(5))

@route("GET", r"/api/schedule/task/list/(\d+)/")
def task_list(r, uid):
    uid = r.own(uid)["uid"]
    if r.q.get("period") == "1_week":
        days = [today() + datetime.timedelta(days=i) for i in range(7)]
        return [{"date": "%s %s" % (d.isoformat(), WEEKDAYS[d.weekday()]),
                 "tasks": [{k: t[k] for k in ("time", "text", "dose")} for t in tasks_on(uid, d)]}
                for d in days if tasks_on(uid, d)]
    return tasks_on(uid, today())

@route("GET", r"/api/medicine/category/")
def drug_categories(r):
    return DATA["drug_categories"]

@route("GET", r"/api/medicine/list/(\d+)/")
def drug_list(r, type_id):
    return [{"name": d["generic_name"], "generic_name": d["generic_name"], "en_name": d["en_name"],
             "trade_name": d["trade_name"], "producer": d["producer"], "mind": d["mind"],
             "desc_package": [dict(p, package_quantitiess_count=p["package_quantities"],
                                   list_item_text="%s*%s%s/%s" % (p["dsc"], p["package_quantities"], p["dose_unit"],
                                                                   p["package_unit"])) for p in d["packages"]]}
            for d in DATA["drugs"] if d["type_id"] == as_int(type_id)]

@route("GET", r"/api/medicine/html/(\d+)/")
def drug_page(r, dpid):
    drug, pkg = drug_by_dpid(dpid)
    if not drug:
        fail(1, "药品不存在", 404)
    users = len({s["uid"] for s in S["schedules"].values() if s["dpid"] == pkg["dpid"]})
    return Html(page(drug["generic_name"], "<h2>%s（%s）</h2><p>%s · %s</p>" % (esc(drug["generic_name"]),
                     esc(drug["trade_name"]), esc(drug["en_name"]), esc(drug["producer"])),
                     "<p>规格：%s，每%s%s%s</p>" % (esc(pkg["dsc"]), esc(pkg["package_unit"]),
                                                 esc(pkg["package_quantities"]), esc(pkg["dose_unit"])),
                     "<h3>作用</h3><p>%s</p><h3>注意事项</h3><p>%s</p>" % (esc(drug["effect"]), esc(drug["precautions"])),
                     "<p>%d位用户正在使用此药品。</p>" % users))

# ---------------------------------------------------------------- ask a doctor

def ask_thread(ask):
    """Messages of the ask: the stored question and what was chatted with this askid."""
    chat = [m for s, t, m in archive(ask["uid"]) if str(m.get("askid", "")) == ask["askid"]]
    return sorted(ask["messages"] + chat, key=lambda m: as_int(m.get("time")))

def ask_state(ask):
    """(status, doctor uid, time the doctor took it) derived from the stored state and the chat."""
    doctor, taken, replied = ask["doctor"], ask["taken"], False
    for m in ask_thread(ask):
        sender = as_int(str(m.get("jid", "")).split("@")[0])
        if sender != ask["uid"] and S["users"].get(sender, {}).get("type") == 1:
            replied = True
            if not doctor:
                doctor, taken = sender, as_int(m.get("time")) / 1000
    status = ask["status"]
    if status == 0 and doctor:
        status = 1
    if status == 1 and replied:
        status = 2
    if status in (1, 2) and taken and time.time() - taken > ASK_WINDOW:
        status = 4
    return status, doctor, taken

def ask_message(ask, typ, **kw):
    u = S["users"][ask["uid"]]
    m = {"jid": chat_jid(ask["uid"]), "fromJid": chat_jid(ask["doctor"]) if ask["doctor"] else "", "type": typ,
         "content": "", "time": now_ms(), "msgId": str(uuid.uuid4()), "askid": ask["askid"], "name": u["name"],
         "headPicUrlStr": u["head"], "sfType": 0, "PicUrlStr": "", "PicPath": ""}
    m.update(kw)
    ask["messages"].append(m)

def report_for(uid, tags):
    rep = {"id": next_id("report"), "uid": uid, "tags": tags, "at": time.time()}
    S["reports"][rep["id"]] = rep
    return rep, MEDIA_BASE + "ask/bodyindex/html/%d/" % rep["id"], report_summary(rep)

def ask_out(ask):
    status, doctor, taken = ask_state(ask)
    doc = S["users"].get(doctor)
    return {"askid": ask["askid"], "content": ask["content"], "status": status, "add_status": ask["add_points"],
            "price": ask["price"], "druid": doctor, "doctor": doc["name"] if doc else "",
            "hospital": doc["ext"]["institution"] if doc else "", "doctor_head": doc["head"] if doc else "",
            "level": doc["ext"]["level"] if doc else 0, "age": age_of(S["users"][ask["uid"]]["ext"]["birthday"]),
            "modify_time": stamp(ask["modified"]), "re_url": ask["re_url"], "result_pic": ask["result_pic"]}

def new_ask(uid, doctor=0, price=0, status=0):
    ask = {"askid": str(next_id("ask")), "uid": uid, "doctor": doctor, "taken": time.time() if doctor else 0,
           "price": price, "status": status, "content": "", "messages": [], "modified": time.time(),
           "re_url": None, "result_pic": "", "add_points": 0, "evaluation": 0}
    S["asks"][ask["askid"]] = ask
    return ask

@route("POST", r"/ask/asklist/")
def ask(r):
    b = r.body
    content = str(b.get("content") or "").strip()
    if not content:
        fail_re(1, "提问内容不能为空")
    if as_int(b.get("asktype")) == 1:
        a = S["asks"].get(str(b.get("askid")))
        if not a or a["uid"] != r.uid:
            fail_re(2, "问诊不存在")
        if ask_state(a)[0] in (3, 4):
            fail_re(3, "问诊已结束")
    else:
        a = new_ask(r.uid)
    a["content"], a["modified"] = content, time.time()
    if a["status"] == -1:
        a["status"] = 1
    ask_message(a, 0, content=content)
    for url in b.get("imageurl") or []:
        ask_message(a, 2, PicUrlStr=MEDIA_BASE + str(url).lstrip("/"))
    rec = S["records"].get(as_int(b.get("mdid")))
    if rec and rec["uid"] == r.uid:
        ask_message(a, 6, content=json.dumps(record_card(rec), ensure_ascii=False))
    tags = [as_int(t) for t in b.get("tags") or []]
    if tags:
        rep, a["re_url"], a["result_pic"] = report_for(r.uid, tags)
        ask_message(a, 9, h5_url=a["re_url"], result_pic=a["result_pic"])
    doc = S["users"].get(a["doctor"])
    return dict(ok_status(), data={"askid": a["askid"], "content": content, "add_status": a["add_points"],
                                   "result_pic": a["result_pic"], "re_url": a["re_url"],
                                   "doctor_head": doc["head"] if doc else "", "price": a["price"]})

@route("GET", r"/ask/asklist/")
def ask_list(r):
    return dict(ok_status(), data={"list": [ask_out(a) for a in S["asks"].values() if a["uid"] == r.uid]})

@route("GET", r"/ask/askhistory/")
def ask_history(r):
    rows = sorted((ask_out(a) for a in S["asks"].values() if a["uid"] == r.uid),
                  key=lambda a: a["modify_time"], reverse=True)
    if r.q.get("modifytime"):
        rows = [a for a in rows if a["modify_time"] < r.q["modifytime"]]
    return dict(ok_status(), data={"list": rows[:as_int(r.q.get("num"), 1000)]})

def my_ask(r, askid):
    a = S["asks"].get(str(askid))
    if not a or a["uid"] != r.uid:
        fail_re(2, "问诊不存在", 404)
    return a

@route("POST", r"/ask/deleteaskorder/")
def delete_ask(r):
    del S["asks"][my_ask(r, r.body.get("askid"))["askid"]]
    return ok_status("已删除")

@route("GET", r"/ask/chatcontent/")
def chat_content(r):
    num = as_int(r.q.get("num"), 30)
    if r.q.get("askid"):
        msgs = ask_thread(my_ask(r, r.q["askid"]))
    else:
        peer = str(as_int(r.q.get("doctor_id")))
        msgs = [m for s, t, m in archive(r.uid) if peer in (s, t)]
    return dict(ok_status(), data={"msg": [chat_message(m, r.uid) for m in msgs[-num:]]})

@route("GET", r"/ask/timeremaining/")
def time_remaining(r):
    a = my_ask(r, r.q.get("askid"))
    status, doctor, taken = ask_state(a)
    if status in (-1, 0):
        text = "等待医生接诊"
    elif status in (3, 4):
        text = "本次问诊已结束"
    else:
        left = max(0, int(taken + ASK_WINDOW - time.time()))
        text = "剩余%d小时%d分钟" % (left // 3600, left % 3600 // 60)
    return dict(ok_status(), data={"detail": text, "status": status})

@route("GET", r"/ask/getindicator/")
def indicators(r):
    return dict(ok_status(), data=DATA["indicators"])

def record_card(rec):
    out = record_out(rec)
    kind = RECORD_TYPES[rec["type"] % 9] + ("" if rec["type2"] < 0 else "-" + ORGANS[rec["type2"] % 6])
    return {"picUrl": json.dumps([MEDIA_BASE + i["url"].lstrip("/") for i in rec["imgs"]]), "rtime": rec["rtime"],
            "medicaladvice": rec["medicaladvice"], "fenlei_text": "(第%d次)%s" % (out["num"], kind)}

def indicator_lines(uid, tag):
    """(title, text) lines of one indicator of the body-index report, from the stored data."""
    u = S["users"][uid]
    week = readings(uid, 7)
    if tag == 1:
        return "近7天血糖", "；".join("%s %s %.1f" % (x["rtime"][5:], SLOTS[x["bgtiming"]], x["bgvalue"]) for x in week) or "无记录"
    if tag == 2:
        lv = levels(uid, week)
        return "血糖达标率", "%d%%（%d/%d）" % (round(100 * lv.count("normal") / len(lv)), lv.count("normal"), len(lv)) if lv else "无记录"
    if tag == 3:
        return "BMI", str(userdm(u)["bmi"] or "未记录")
    if tag == 4:
        return "血压", "%s/%s mmHg" % (u["dm"]["sbp"], u["dm"]["dbp"]) if u["dm"]["sbp"] else "未记录"
    if tag == 5:
        return "糖化血红蛋白", "%s%%" % u["dm"]["ghb"] if u["dm"]["ghb"] else "未记录"
    if tag == 6:
        return "用药方案", "；".join("%s 每日%s次 每次%s" % (s["medicine_name"], s["daily_times"], s["single_dose_num"])
                                 for s in S["schedules"].values() if s["uid"] == uid and s["enabled"]) or "无"
    if tag == 7:
        names = {c["item_id"]: c["content"] for c in DATA["complications"]}
        return "并发症", "、".join(names[i] for i in S["complications"].get(uid, {})) or u["dm"]["syndrome"] or "无"
    rec = S["records"].get(tag)
    if rec and rec["uid"] == uid:
        card = record_card(rec)
        return "病历 %s" % card["fenlei_text"], "%s %s" % (rec["rtime"], rec["medicaladvice"])
    return None

def report_summary(rep):
    lines = [x for x in (indicator_lines(rep["uid"], t) for t in rep["tags"]) if x]
    return "；".join("%s：%s" % x for x in lines)[:200]

@route("POST", r"/ask/bodyindex/")
def body_index(r):
    tags = [int(t) for t in re.findall(r"\d+", str(r.body.get("tags", "")))]
    if not tags:
        fail_re(1, "没有选择指标")
    rep, url, summary = report_for(r.uid, tags)
    return dict(ok_status(), data={"re_url": url, "result_pic": summary, "id": rep["id"]})

@route("GET", r"/ask/bodyindex/html/(\d+)/", auth=False)
def body_index_page(r, rid):
    rep = S["reports"].get(as_int(rid))
    if not rep:
        fail(1, "报告不存在", 404)
    u = S["users"][rep["uid"]]
    lines = [x for x in (indicator_lines(rep["uid"], t) for t in rep["tags"]) if x]
    return Html(page("健康报告", "<p>%s　%s　生成于%s</p>" % (esc(u["name"]), "男" if u["ext"]["sex"] == 0 else "女", stamp(rep["at"])),
                     "".join("<h3>%s</h3><p>%s</p>" % (esc(t), esc(v)) for t, v in lines)))

def spend(r, amount, receiver, reason):
    """Moves points from the caller to receiver; False when the balance is too low."""
    me = r.me()
    if amount < 0 or me["points"] < amount:
        return False
    if amount:
        add_points(me, -amount, reason)
        if receiver:
            add_points(receiver, amount, reason)
    return True

@route("POST", r"/ask/evaluation/")
def evaluate(r):
    a = my_ask(r, r.body.get("ask_id"))
    status, doctor, taken = ask_state(a)
    if status in (-1, 0, 3):
        fail_re(1, "当前问诊不能评价")
    points = as_int(r.body.get("add_point_count"))
    if not spend(r, points, S["users"].get(doctor), "评价奖励"):
        return dict(ok_status(), data={"ask_evaluation_status": "1"})
    a.update(status=3, evaluation=as_int(r.body.get("evaluation")), doctor=doctor, modified=time.time())
    a["add_points"] += points
    return dict(ok_status(), data={"ask_evaluation_status": "0"})

def reward(r, doctor, points, ask=None):
    doc = S["users"].get(as_int(doctor))
    if (not doc or doc["type"] != 1) and not ask:  # an ask still waiting for a doctor keeps the beans itself
        fail_re(1, "医生不存在")
    if not spend(r, points, doc, "奖励医生"):
        return dict(ok_status(), data={"re_add_status": "1", "add_point_count": 0})
    if ask:
        ask["add_points"] += points
    return dict(ok_status(), data={"re_add_status": "0", "add_point_count": points})

@route("POST", r"/ask/doctorbriefpoint/")
def reward_doctor(r):
    return reward(r, r.body.get("doctor_id"), as_int(r.body.get("re_add_point_count")))

@route("POST", r"/ask/askaddpoints/")
def reward_ask(r):
    a = my_ask(r, r.body.get("ask_id"))
    return reward(r, ask_state(a)[1], as_int(r.body.get("add_point_count")), a)

# ---------------------------------------------------------------- one-to-one chat

def signed_doctors(uid):
    docs = {s["doctor"] for s in S["services"] if s["uid"] == uid and s["type"] == 1 and s["until"] > time.time()}
    return docs | ({S["users"][uid]["druid"]} if S["users"][uid]["druid"] else set())

@route("GET", r"/ask/privatechatlist/")
def private_chats(r):
    last = {}
    for s, t, m in archive(r.uid):
        peer = as_int(t if s == str(r.uid) else s)
        if peer != r.uid and peer in S["users"]:
            last[peer] = m
    for d in signed_doctors(r.uid):
        last.setdefault(d, None)
    hidden = S["hidden"].get(r.uid, {})
    rows = []
    for peer, m in last.items():
        t = m["time"] if m else ""
        if peer in hidden and as_int(t) <= hidden[peer]:
            continue
        p = S["users"][peer]
        rows.append({"user_type": p["type"], "doctor_id": peer, "doctor_name": p["name"],
                     "message": chat_text(m) if m else "", "lasttime": t, "head": p["head"],
                     "is_expried": p["type"] == 1 and peer not in signed_doctors(r.uid)})
    rows.sort(key=lambda x: as_int(x["lasttime"]), reverse=True)
    return dict(ok_status(), data={"list": rows})

@route("GET", r"/ask/delprivatechat/")
def hide_private_chat(r):
    peer = as_int(r.q.get("uid"))
    S["hidden"].setdefault(r.uid, {})[peer] = int(time.time() * 1000)
    return ok_status("已删除")

# ---------------------------------------------------------------- friends

def latest_bg(uid):
    rows = readings(uid)
    return rows[-1]["bgvalue"] if rows else 0

@route("GET", r"/api/dmfriend/(\d+)/")
def dm_friends(r, uid):
    u = r.own(uid)
    doc = S["users"].get(u["druid"])
    friends = []
    for p in patients():
        if p["uid"] != u["uid"] and u["druid"] and p["druid"] == u["druid"]:
            recs = user_records(p["uid"])
            friends.append({"fid": p["uid"], "name": p["name"], "head": p["head"], "age": age_of(p["ext"]["birthday"]),
                            "sex": as_int(p["ext"]["sex"]), "specattention": S["spec"].get((u["uid"], p["uid"]), 0),
                            "bg": {"bgvalue": latest_bg(p["uid"])},
                            "medical": {"imgs": record_out(recs[-1])["imgs"] if recs else []}})
    return {"doctor": {"user": {k: brief(doc)[k] for k in ("uid", "name", "head")},
                       "userext": {"institution": doc["ext"]["institution"] if doc else ""}}, "dmfriends": friends}

@route("POST", r"/api/dmfriend/(\d+)/")
def special_attention(r, fid):
    user_of(fid)
    S["spec"][(r.uid, as_int(fid))] = 1 if as_int(r.body.get("specattention")) else 0
    return {"fid": as_int(fid), "specattention": S["spec"][(r.uid, as_int(fid))]}

@route("GET", r"/api/friend/(\d+)/")
def friends(r, uid):
    uid = r.own(uid)["uid"]
    return [{"uid": p["uid"], "name": p["name"], "nickname": p["nickname"], "age": age_of(p["ext"]["birthday"]),
             "sex": as_int(p["ext"]["sex"]), "head": p["head"]}
            for p in (S["users"].get(f) for f in roster(uid)) if p]

# ---------------------------------------------------------------- community

def share_out(s):
    u = S["users"][s["uid"]]
    comments = [{"ctype": c["ctype"], "cdata": c["cdata"], "ctime": stamp(c["at"]), "user": brief(S["users"].get(c["uid"]))}
                for c in reversed(s["comments"])]
    return {"share": {"sid": s["sid"], "stype": s["stype"], "sdata": s["sdata"], "stime": stamp(s["at"]),
                      "sex": as_int(u["ext"]["sex"]), "age": age_of(u["ext"]["birthday"]), "user": brief(u),
                      "comments": comments, "images": [{"iurl": i} for i in s["images"]]}}

@route("GET", r"/api/share/(\d+)/")
def share_list(r, uid):
    u = r.own(uid)
    rows = sorted(S["shares"].values(), key=lambda s: s["at"], reverse=True)
    if r.q.get("stype", "") != "":
        rows = [s for s in rows if s["stype"] == as_int(r.q["stype"])]
    if r.q.get("backwardtime"):
        rows = [s for s in rows if stamp(s["at"]) < r.q["backwardtime"]]
    else:
        u["share_seen"] = time.time()
    return [share_out(s) for s in rows[:as_int(r.q.get("num"), 5)]]

@route("POST", r"/api/share/(\d+)/")
def new_share(r, uid):
    u = r.own(uid)
    text = str(r.body.get("sdata") or "").strip()
    images = [str(i.get("iurl") if isinstance(i, dict) else i) for i in r.body.get("images") or []]
    if not text and not images:
        fail(1, "内容不能为空")
    s = {"sid": next_id("sid"), "uid": u["uid"], "stype": as_int(r.body.get("stype")), "sdata": text,
         "images": images, "comments": [], "at": time.time()}
    S["shares"][s["sid"]] = s
    return share_out(s)

def share_of(sid):
    s = S["shares"].get(as_int(sid))
    if not s:
        fail(1, "帖子不存在", 404)
    return s

@route("POST", r"/api/sharedetail/(\d+)/")
def share_comment(r, sid):
    s = share_of(sid)
    ctype = as_int(r.body.get("ctype"))
    if ctype == 0:
        if not any(c["ctype"] == 0 and c["uid"] == r.uid for c in s["comments"]):
            s["comments"].append({"ctype": 0, "cdata": "", "uid": r.uid, "at": time.time()})
    else:
        text = str(r.body.get("cdata") or "").strip()
        if not text:
            fail(1, "评论不能为空")
        s["comments"].append({"ctype": 1, "cdata": text, "uid": r.uid, "at": time.time()})
    return share_out(s)

@route("DELETE", r"/api/sharedetail/(\d+)/")
def share_delete(r, sid):
    s = share_of(sid)
    if s["uid"] != r.uid:
        fail(403, "只能删除自己的帖子", 403)
    del S["shares"][s["sid"]]
    return {"detail": "deleted", "sid": s["sid"]}

@route("GET", r"/api/share/topics/(\d+)/")
def share_topics(r, uid):
    uid = r.own(uid)["uid"]
    rows = [s for s in S["shares"].values() if s["uid"] == uid or any(c["uid"] == uid for c in s["comments"])]
    return [share_out(s) for s in sorted(rows, key=lambda s: s["at"], reverse=True)]

# ---------------------------------------------------------------- fundus screening

def activities_now():
    """The campaign's events: data.json's, or <out>/activities.json where the operator sets the current ones."""
    path = os.path.join(OUT, "activities.json")
    if os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    return DATA["activities"]

def activity(aid):
    for a in activities_now():
        if a["aid"] == str(aid):
            return a
    fail_re("1", "活动不存在", 404)

def booked(aid):
    return [b for b in S["bookings"].values() if b["aid"] == aid]

@route("GET", r"/fundus_screening/activity/list/")
def activities(r):
    mine = [b for b in S["bookings"].values() if b["uid"] == r.uid]
    if mine:
        data = [{"activity_status": "0", "aid": b["aid"], "date": activity(b["aid"])["date"], "status": b["status"],
                 "address": activity(b["aid"])["address"], "unit": activity(b["aid"])["unit"]} for b in mine]
    else:
        data = [{"activity_status": "1" if a["price"] == 0 else "2", "aid": a["aid"], "date": a["date"],
                 "unit": a["unit"], "desc": a["desc"], "invite_code": a["invite_code"],
                 "chaoxian": "0" if len(booked(a["aid"])) < a["capacity"] else "1",
                 "price": str(a["price"]), "accountpoints": str(r.me()["points"])} for a in activities_now()]
    return dict(ok_status(), data=data)

def book(r, a, paid):
    if len(booked(a["aid"])) >= a["capacity"]:
        fail_re("1", "名额已满")
    S["bookings"][(r.uid, a["aid"])] = {"uid": r.uid, "aid": a["aid"], "status": "0", "paid": paid, "at": stamp()}

@route("POST", r"/fundus_screening/activity/reservation/")
def reserve(r):
    a = activity(r.body.get("aid"))
    if (r.uid, a["aid"]) in S["bookings"]:
        return dict(ok_status(), data={"status": 1})
    if a["price"]:
        if not spend(r, a["price"], None, "眼底筛查预约"):
            fail_re("2", "糖豆不足")
        book(r, a, a["price"])
        return dict(ok_status(), data={"status": 1})
    if r.uid in S["userinfo"]:  # a health form is on the server
        book(r, a, 0)
        return dict(ok_status(), data={"status": 1})
    return dict(ok_status(), data={"status": 0})

@route("DELETE", r"/fundus_screening/activity/cancelreservation/(\w+)/")
def cancel_reservation(r, aid):
    b = S["bookings"].get((r.uid, str(aid)))
    if not b:
        fail_re("1", "没有预约", 404)
    if b["status"] != "0":
        fail_re("2", "已参加活动，不能取消")
    if b["paid"]:
        add_points(r.me(), b["paid"], "取消预约退还")
    del S["bookings"][(r.uid, str(aid))]
    return ok_status()

@route("GET", r"/fundus_screening/userinfo/")
def screening_info(r):
    u = r.me()
    info = S["userinfo"].get(r.uid) or {}
    basic = {"name": u["name"], "sex": str(u["ext"]["sex"]), "birthday": str(u["ext"]["birthday"]),
             "height": str(u["ext"]["height"]), "weight": str(u["ext"]["weight"]), "telephone": u["mobile"]}
    disease = {"dmtype": str(u["dm"]["dmtype"]), "dmdiagdate": str(u["dm"]["diagdate"]),
               "syndrome": "1" if S["complications"].get(r.uid) or u["dm"]["syndrome"] else "0"}
    return dict(ok_status(), data={"basic": dict(basic, **info.get("basic", {})),
                                      "disease": dict(disease, **info.get("disease", {})),
                                      "other": info.get("other", {})})

@route("POST", r"/fundus_screening/userinfo/upload/")
def screening_upload(r):
    a = activity(r.body.get("aid"))
    info = S["userinfo"].setdefault(r.uid, {})
    for part in ("basic", "disease", "other"):
        if isinstance(r.body.get(part), dict):
            info[part] = {k: str(v) for k, v in r.body[part].items()}
    if (r.uid, a["aid"]) not in S["bookings"] and not a["price"]:
        book(r, a, 0)
    return dict(ok_status(), data={"status": 1})

# ---------------------------------------------------------------- pay (orders stay unpaid)

@route("GET", r"/api/pay/product/list/")
def products(r):
    return dict(ok_status(key="ret_status"),
                data=[p for p in DATA["products"] if not r.q.get("type") or p["type"] == r.q["type"]])

def pay_sign(fields):
    text = "&".join("%s=%s" % (k, fields[k]) for k in sorted(fields)) + "&key=" + DATA["pay"]["key"]
    return hashlib.md5(text.encode()).hexdigest().upper()

@route("POST", r"/api/pay/weixin/order/(\d+)/")
def pay_order(r, uid):
    u = r.own(uid)
    p = [x for x in DATA["products"] if x["product_id"] == str(r.body.get("product_id"))]
    if not p:
        fail_re(1, "商品不存在", key="ret_status")
    if str(r.body.get("total_fee")) != p[0]["money"]:
        fail_re(2, "订单金额不符", key="ret_status")
    trade_no = "%s%04d" % (datetime.datetime.now().strftime("%Y%m%d%H%M%S"), next_id("order"))
    data = {"appid": DATA["pay"]["appid"], "partnerid": DATA["pay"]["partnerid"], "prepayid": "wx" + uuid.uuid4().hex,
            "package": "Sign=WXPay", "noncestr": uuid.uuid4().hex, "timestamp": int(time.time())}
    data["sign"] = pay_sign(data)
    S["orders"][trade_no] = {"trade_no": trade_no, "uid": u["uid"], "product_id": p[0]["product_id"],
                             "total_fee": p[0]["money"], "prepay_id": data["prepayid"], "ip": r.body.get("ip", ""),
                             "os_type": r.body.get("os_type", ""), "created": stamp()}
    return dict(ok_status(key="ret_status"), data=dict(data, trade_no=trade_no))

@route("GET", r"/api/pay/weixin/result/(\d+)/")
def pay_result(r, uid):
    r.own(uid)
    o = S["orders"].get(r.q.get("trade_no"))
    if not o or o["uid"] != r.uid:
        fail_re(1, "订单不存在", 404, key="ret_status")
    order = {"trade_no": o["trade_no"], "uid": str(o["uid"]), "total_fee": o["total_fee"], "order_status": "1",
             "order_status_desc": "未支付", "creation_time": o["created"], "modification_time": o["created"],
             "start_time": o["created"], "appid": DATA["pay"]["appid"], "mch_id": DATA["pay"]["partnerid"],
             "prepay_id": o["prepay_id"], "original_source": o["os_type"], "comment": "", "transaction_id": "",
             "wx_result_code": "", "wx_err_code": "", "wx_return_code": "", "wx_err_code_des": "", "wx_return_msg": ""}
    return dict(ok_status(key="ret_status"), order=order)

@route("POST", r"/test/points/", auth=False)
def test_top_up(r):
    """Not the app's: a test's own call plays the payment that the pay stand-in never makes, crediting beans.
    Served only when the servers run for the tests (BBT_TEST_HOOKS=1); the start never offers it."""
    if os.environ.get("BBT_TEST_HOOKS") != "1":
        fail(1, "不存在", 404)
    add_points(user_of(r.body.get("uid")), as_int(r.body.get("points")), "充值")
    return {"points": user_of(r.body.get("uid"))["points"]}

# ---------------------------------------------------------------- pushes (component "messagepush.lll" of prosody)

PUSH_JID = "messagepush.lll"

def push_for(sender, receiver, body):
    """The push a chat message brings, decided before prosody delivers it (stubs/prosody/mod_ask_push.lua), so
    from the state before it: a doctor's first message on a waiting question takes it (2), his messages on the
    question he took are replies (4)."""
    try:
        m = json.loads(body or "")
    except ValueError:
        return None
    ask = S["asks"].get(str(m.get("askid"))) if isinstance(m, dict) else None
    doc = S["users"].get(as_int(sender.split("@")[0]))
    if not ask or not doc or doc["type"] != 1 or str(ask["uid"]) != receiver.split("@")[0]:
        return None
    status, doctor, taken = ask_state(ask)
    push = {"messageid": str(uuid.uuid4()), "questionid": ask["askid"]}
    if status == 0:
        return dict(push, pushtype=2, doctorinfo={"name": doc["name"], "hospital": doc["ext"]["institution"],
                                                  "head": doc["head"], "uid": doc["uid"], "questionid": ask["askid"]})
    if status in (1, 2) and doctor == doc["uid"]:
        return dict(push, pushtype=4)
    return None

def push_held(sock, el):
    """A message prosody holds (<message id=key><message from to><body/></message></message>): its push is
    sent to the patient, then the message is released."""
    held = next((c for c in el if c.tag.endswith("message")), None)
    if not el.tag.endswith("message") or held is None:
        return
    body = next((c.text for c in held if c.tag.endswith("body")), None)
    with LOCK:
        push = push_for(held.get("from", ""), held.get("to", ""), body)
    if push:
        sock.sendall(("<message from='%s' to='%s' type='chat'><body>%s</body></message>" % (
            PUSH_JID, esc(held.get("to").split("/")[0]), esc(json.dumps(push, ensure_ascii=False)))).encode())
    sock.sendall(("<message from='%s' to='%s' id='%s'/>" % (PUSH_JID, esc(el.get("from")), esc(el.get("id")))).encode())

def push_service(addr, port, secret):
    """Connects as the component (XEP-0114: stream, handshake sha1(stream id + secret)) and answers what prosody
    holds; connects again when the connection is lost or not yet possible."""
    while True:
        try:
            with socket.create_connection((addr, port)) as sock:
                sock.sendall(("<stream:stream xmlns='jabber:component:accept' xmlns:stream="
                              "'http://etherx.jabber.org/streams' to='%s'>" % PUSH_JID).encode())
                parser, depth = ET.XMLPullParser(("start", "end")), 0
                for data in iter(lambda: sock.recv(65536), b""):
                    parser.feed(data)
                    for event, el in parser.read_events():
                        depth += 1 if event == "start" else -1
                        if event == "start" and depth == 1:
                            root = el
                            sock.sendall(("<handshake>%s</handshake>" % hashlib.sha1(
                                (el.get("id", "") + secret).encode()).hexdigest()).encode())
                        elif event == "end" and depth == 1:
                            push_held(sock, el)
                            root.clear()
        except Exception as e:  # prosody not up yet, or gone
            print("push service: %s" % e, flush=True)
        time.sleep(1)

# ---------------------------------------------------------------- uploads and media

@route("POST", r"/media/(\w+)/", auth=False)
def upload(r, kind):
    name, data = r.files.get("filename") or next(iter(r.files.values()), (None, None))
    if data is None:
        fail(1, "没有文件")
    ext = os.path.splitext(name or "")[1].lower()[:8] or ".bin"
    rel = "media/%s/%s/%s%s" % (kind, today().strftime("%Y%m%d"), uuid.uuid4().hex, ext)
    os.makedirs(os.path.dirname(os.path.join(OUT, rel)), exist_ok=True)
    with open(os.path.join(OUT, rel), "wb") as f:
        f.write(data)
    return {"url": rel, "index": as_int(r.body.get("index")), "size": len(data)}

TYPES = {".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".png": "image/png", ".gif": "image/gif", ".amr": "audio/amr"}

@route("GET", r"/media/([\w/]+\.?\w*)", auth=False)
def media(r, rel):
    path = os.path.join(OUT, "media", os.path.normpath(rel).lstrip("./"))
    if ".." in rel or not os.path.isfile(path):
        fail(1, "文件不存在", 404)
    with open(path, "rb") as f:
        return f.read(), TYPES.get(os.path.splitext(path)[1].lower(), "application/octet-stream")

# ---------------------------------------------------------------- H5 pages (port 8000; token in the query)

STYLE = ("body{font-family:sans-serif;margin:12px;color:#333}table{border-collapse:collapse;width:100%}"
         "td,th{border:1px solid #ccc;padding:4px;font-size:13px}.low{color:#1e6fd9}.high{color:#d32f2f}"
         ".normal{color:#2e7d32}button{margin:4px;padding:6px 12px}.card{border:1px solid #ddd;padding:8px;margin:8px 0}")

BRIDGE = """<script>
function call(name, arg){ if (window.myObj && myObj[name]) { arg === undefined ? myObj[name]() : myObj[name](arg); } }
function buy(druid, type){
  var x = new XMLHttpRequest(); x.open('POST', '/api/user/doctor/service/buy/?token=' + encodeURIComponent(TOKEN));
  x.setRequestHeader('Content-Type', 'application/json');
  x.onload = function(){ var d = JSON.parse(x.responseText);
    call(d.balance_not_enough ? 'funFromAndroid_BalanceNotEnough' : 'funFromAndroid_BuyServiceSuccess', x.responseText); };
  x.send(JSON.stringify({druid: druid, service_type: type}));
}
</script>"""

def page(title, *parts, script=""):
    return ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
            "<title>%s</title><style>%s</style>%s</head><body><h1>%s</h1>%s</body></html>"
            % (esc(title), STYLE, script, esc(title), "".join(parts)))

def bridge(r):
    return "<script>var TOKEN=%s;</script>%s" % (json.dumps(r.q.get("token", "")), BRIDGE)

def doctor_card(d, buttons=True):
    e = d["ext"]
    out = "<div class='card'><b>%s</b> %s %s<br>%s<br>擅长：%s" % (esc(d["name"]), esc(e["institution"]),
                                                               esc(e["department"]), esc(e["intro"]), esc(e["skills"]))
    if buttons:
        out += ("<br><button onclick='buy(%d,2)'>图文咨询 %d糖豆</button><button onclick='buy(%d,1)'>签约私人医生 %d糖豆</button>"
                "<button onclick='call(\"funFromAndroid_DonateTangDou\", %s)'>赠送糖豆</button>"
                % (d["uid"], d["consult_price"], d["uid"], d["sign_price"], esc(json.dumps(json.dumps({"druid": d["uid"]})))))
    return out + "</div>"

def doctors():
    return [u for u in S["users"].values() if u["type"] == 1]

@route("GET", r"/api/user/doctor_filter/html/", auth="page")
def doctor_filter_page(r):
    me = r.me()
    return Html(page("选择医生", "<p>我的糖豆：%d <button onclick='call(\"funFromAndroid_Recharge\", \"\")'>充值</button></p>"
                     % me["points"], "".join(doctor_card(d) for d in doctors()), script=bridge(r)))

@route("GET", r"/html/static/card/myDoctor.html", auth="page")
def my_doctor_page(r):
    docs = [S["users"][d] for d in sorted(signed_doctors(r.uid))]
    body = "".join(doctor_card(d) for d in docs) or "<p>您还没有签约医生。</p>"
    return Html(page("我的医生", body, script=bridge(r)))

@route("GET", r"/api/user/doctor/service/intro/html/", auth="page")
def doctor_intro_page(r):
    d = S["users"].get(as_int(r.q.get("druid")))
    if not d or d["type"] != 1:
        fail(1, "医生不存在", 404)
    asks = [a for a in S["asks"].values() if ask_state(a)[1] == d["uid"]]
    return Html(page(d["name"], doctor_card(d), "<p>已服务%d次问诊。</p>" % len(asks), script=bridge(r)))

@route("POST", r"/api/user/doctor/service/buy/")
def buy_service(r):
    d = S["users"].get(as_int(r.body.get("druid")))
    if not d or d["type"] != 1:
        fail(1, "医生不存在", 404)
    stype = as_int(r.body.get("service_type"), 2)
    price = d["consult_price"] if stype == 2 else d["sign_price"]
    if not spend(r, price, d, "购买服务"):
        return {"balance_not_enough": 1, "balance": str(r.me()["points"]), "price": price}
    askid = ""
    if stype == 2:
        askid = new_ask(r.uid, d["uid"], price, -1)["askid"]
    else:
        S["services"].append({"uid": r.uid, "doctor": d["uid"], "type": 1, "until": time.time() + 30 * 86400})
        r.me()["druid"] = d["uid"]
    return {"type": 1, "service_type": stype, "pay_number": str(price), "askid": askid, "doctor_id": d["uid"],
            "hospital": d["ext"]["institution"], "doctor_name": d["name"], "uid": r.uid,
            "balance": str(r.me()["points"]), "pay_time": stamp()}

@route("GET", r"/api/account/patient/point_overview/html/(\d+)/", auth="page")
def points_page(r, uid):
    u = r.own(uid)
    rows = "".join("<tr><td>%s</td><td>%+d</td><td>%s</td></tr>" % (stamp(t), d, esc(why))
                   for t, d, why in reversed(S["points_log"].get(u["uid"], [])))
    return Html(page("我的糖豆", "<p>余额：%d糖豆</p>" % u["points"],
                     "<table><tr><th>时间</th><th>变动</th><th>说明</th></tr>%s</table>" % rows,
                     "<button onclick='call(\"funFromAndroid_Recharge\", \"\")'>充值</button>", script=bridge(r)))

@route("GET", r"/html/static/card/serverOrder.html", auth="page")
def orders_page(r):
    rows = "".join("<tr><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>" % (
        a["modify_time"], esc(a["doctor"] or "待分配"), a["price"], esc(a["content"][:30]))
        for a in (ask_out(x) for x in S["asks"].values() if x["uid"] == r.uid))
    rows += "".join("<tr><td>%s</td><td>%s</td><td>签约</td><td>至%s</td></tr>" % (
        stamp(s["until"] - 30 * 86400), esc(S["users"][s["doctor"]]["name"]), stamp(s["until"])[:10])
        for s in S["services"] if s["uid"] == r.uid)
    return Html(page("我的服务", "<table><tr><th>时间</th><th>医生</th><th>费用</th><th>内容</th></tr>%s</table>" % rows))

@route("GET", r"/api/user/doctor_list/html/(?:bbtios/.*)?", auth=False)
def doctor_list_page(r):
    d = S["users"].get(as_int(r.q.get("druid")))
    if "bbtios" in r.path:
        return Html(page("已选择医生", "<p>正在添加医生……</p>"))
    if d and d["type"] == 1:
        link = "bbtios//" + urllib.parse.quote(json.dumps({"druid": d["uid"]}))
        return Html(page(d["name"], doctor_card(d, False), "<a href='%s'><button>添加为我的医生</button></a>" % link))
    items = "".join("<p><a href='?uid=%s&druid=%d'>%s %s</a></p>" % (esc(r.q.get("uid", "")), d["uid"], esc(d["name"]),
                                                                      esc(d["ext"]["institution"])) for d in doctors())
    return Html(page("推荐医生", items))

@route("GET", r"/html/static/about/introduce.html", auth=False)
def about_page(r):
    return Html(page("关于我们", "<p>%s</p>" % esc(DATA["texts"]["introduce"]),
                     "<p>已有%d位医生、%d位糖友加入。</p>" % (len(doctors()), len(patients()))))

@route("GET", r"/(?:html/)?static/agreement/(\w+)\.html", auth=False)
def agreement_page(r, name):
    if name not in DATA["texts"]:
        fail(1, "页面不存在", 404)
    return Html(page("协议", "<p>%s</p>" % esc(DATA["texts"][name])))

@route("GET", r"/html/static/fundusScreening/introduce.html", auth=False)
def screening_intro_page(r):
    rows = "".join("<div class='card'><b>%s</b><br>%s %s<br>%s</div>" % (esc(a["unit"]), esc(a["date"]), esc(a["address"]),
                                                                      esc(a["desc"])) for a in activities_now())
    return Html(page("眼底拍照活动", rows or "<p>近期暂无活动。</p>"))

@route("GET", r"/html/static/fundusScreening/history.html", auth="page")
def screening_history_page(r):
    rows = "".join("<div class='card'>%s %s<br>%s</div>" % (esc(activity(b["aid"])["unit"]), esc(activity(b["aid"])["date"]),
                                                          "已参加" if b["status"] != "0" else "已预约")
                   for b in S["bookings"].values() if b["uid"] == r.uid)
    return Html(page("我的预约记录", rows or "<p>暂无预约记录。</p>"))

PASSPORT_BUTTONS = {  # page: [(bridge method, argument, label)]
    "myHealthPassport": [("modifyBaseRecord", None, "修改档案"), ("addTreatmentMethod", None, "治疗方式"),
                         ("addComplicationRecord", None, "添加并发症")],
    "bpControl": [("addBloodPressureRecord", None, "记录血压")], "weightControl": [("addHeightWeight", None, "记录身高体重")],
    "useMedicinalScheme": [("addMedicationRecord", None, "添加用药")],
    "myRiskReport": [("addInspectionRecord", None, "添加检查"),
                     ("openNewWindow", {"url": "seeControllableRiskFactors"}, "可控危险因素"),
                     ("openNewWindow", {"url": "seeSafetyIndex"}, "安全指标")]}

def factor_rows(uid, kind):
    vals, day = factor_values(uid, kind)
    rows = ""
    for f in DATA[FACTOR_KINDS[kind]]:
        v = vals.get(f["name"], "")
        lo_hi = re.findall(r"[\d.]+", f["range"])
        cls = ("low" if number(v) < float(lo_hi[0]) else "high" if number(v) > float(lo_hi[1]) else "normal") \
            if v != "" and len(lo_hi) == 2 else ""
        rows += "<tr><td>%s</td><td class='%s'>%s %s</td><td>%s</td></tr>" % (esc(f["content"]), cls, esc(v),
                                                                             esc(f["unit"]), esc(f["range"]))
    return day, "<table><tr><th>项目</th><th>数值</th><th>参考范围</th></tr>%s</table>" % rows

@route("GET", r"/html/static/dataCenter/passport/(\w+)\.html", auth="page")
def passport_page(r, name):
    u = r.me()
    dm, e = userdm(u), userext(u)
    if name in ("seeControllableRiskFactors", "seeSafetyIndex"):
        kind = "kekongweixianyinsu" if name == "seeControllableRiskFactors" else "securityindex"
        day, table = factor_rows(u["uid"], kind)
        script = ("<script>function giveFunToAndroid(){ if (window.myObj) myObj.giveDateToAndroid(%s, %s); }</script>"
                  % (json.dumps(day or today().isoformat()), json.dumps("0" if day else "1")))
        return Html(page("可控危险因素" if kind == "kekongweixianyinsu" else "安全指标", "<p>记录日期：%s</p>" % (day or "暂无"),
                         table, script=script))
    mine = S["complications"].get(u["uid"], {})
    synd = "、".join("%s(%s)" % (esc(c["content"]), "确诊" if mine[c["item_id"]]["confirmed"] == 0 else "关注")
                     for c in DATA["complications"] if c["item_id"] in mine)
    sections = {
        "myHealthPassport": "<p>%s，%s岁，身高%scm，体重%skg，BMI %s</p><p>糖尿病类型：%s　确诊：%s　并发症：%s　家族史：%s</p>"
                            % (esc(u["name"]), e["age"], e["height"], e["weight"], dm["bmi"], DM_TYPES.get(as_int(dm["dmtype"], -1), ""),
                               esc(dm["diagdate"]), esc(dm["syndrome"]), esc(dm["familyhistory"])) + "<p>并发症记录：%s</p>" % synd + bg_summary(u["uid"], readings(u["uid"], 30)),
        "bpControl": "<p>血压：%s/%s mmHg（目标 &lt;140/90）</p>" % (dm["sbp"], dm["dbp"]),
        "weightControl": "<p>身高%scm，体重%skg，BMI %s（正常18.5-24）</p>" % (e["height"], e["weight"], dm["bmi"]),
        "useMedicinalScheme": "".join("<p>%s：每日%s次，每次%s，%s</p>" % (esc(s["medicine_name"]), esc(s["daily_times"]),
                                      esc(s["single_dose_num"]), esc(s["taking_habits"]))
                                      for s in S["schedules"].values() if s["uid"] == u["uid"]) or "<p>暂无用药方案。</p>",
        "myRiskReport": factor_rows(u["uid"], "kekongweixianyinsu")[1] + factor_rows(u["uid"], "securityindex")[1],
    }
    if name not in sections:
        fail(1, "页面不存在", 404)
    buttons = "".join("<button onclick='call(%s)'>%s</button>" % (esc(json.dumps(m) + ("" if a is None else ", " + json.dumps(
        json.dumps(a)))), label) for m, a, label in PASSPORT_BUTTONS[name])
    return Html(page("健康护照", sections[name], buttons, script=bridge(r)))

# ---------------------------------------------------------------- start

def seed():
    S.update(users={}, mobiles={}, tokens={}, sms={}, bg={}, ranges={}, records={}, schedules={}, asks={}, reports={},
             shares={}, spec={}, hidden={}, services=[], bookings={}, userinfo={}, orders={}, dc={}, complications={},
             beacons=[], points_log={}, archives={}, seq=dict(uid=1000, rid=1000, pid=0, ask=0, sid=0, report=0, order=0))
    for d in DATA["doctors"]:
        u = new_user(d["uid"], d["mobile"], d["epwd"], 1)
        u.update({k: d[k] for k in ("name", "nickname", "invite_code", "consult_price", "sign_price")})
        u["ext"].update({k: d[k] for k in EXT_KEYS if k in d})
        set_chat_password(d["uid"], d["epwd"])

def main():
    global OUT, SQLITE, DOMAINS
    ap = argparse.ArgumentParser(description="Stand-in backend of the app")
    ap.add_argument("--out", required=True)
    ap.add_argument("--cert", required=True)
    ap.add_argument("--key", required=True)
    ap.add_argument("--prosody-config", default=os.path.join(HERE, "..", "prosody", "prosody.cfg.lua"))
    ap.add_argument("--api-port", type=int, default=8293)
    ap.add_argument("--media-port", type=int, default=8000)
    ap.add_argument("--addr", default="127.0.0.1")
    a = ap.parse_args()
    OUT = os.path.abspath(a.out)
    SQLITE = os.path.join(OUT, "prosody", "prosody.sqlite")
    os.makedirs(os.path.dirname(SQLITE), exist_ok=True)
    with open(a.prosody_config, encoding="utf-8") as f:
        cfg = f.read()
    DOMAINS = re.findall(r'^VirtualHost\s+"([^"]+)"', cfg, re.M) or DOMAINS
    for sql in CHAT_DDL + ["DELETE FROM prosody", "DELETE FROM prosodyarchive"]:  # chat data starts empty too
        chat_sql(sql)
    open(os.path.join(OUT, "requests.log"), "w").close()
    seed()
    Server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    Server.tls.load_cert_chain(a.cert, a.key)
    servers = [Server((a.addr, port), Handler) for port in (a.api_port, a.media_port)]
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    threading.Thread(target=push_service, daemon=True, args=(a.addr, int(re.search(r"component_ports = \{ (\d+)", cfg)[1]),
                                                            re.search(r'component_secret = "([^"]*)"', cfg)[1])).start()
    print("stand-in backend on %s:%d (https) and :%d (http), out=%s" % (a.addr, a.api_port, a.media_port, OUT), flush=True)
    servers[0].serve_forever()

if __name__ == "__main__":
    main()
