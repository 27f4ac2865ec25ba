#!/usr/bin/env python3
"""A stand-in for the payment backend, for local runs and tests. It is not the real service.

Serves, on 127.0.0.1 only, every path the SDK's GatewayApiRepository posts to, relative to the
address set by the JVM system property autopay.backend.url (e.g. http://127.0.0.1:8765/):

  POST gatewaysList                               gateways of the requested currencies (gateways.json)
  POST legalData                                  regulations of a gateway in a language (regulations.json)
  POST webapi/fee/customer                        fee computed from the amount sent (grosze)
  POST webapi/transactionStatus                   status of a recorded order; [] for an unknown one
  POST external/gateway/api/widget/check-dcc      DCC offered for cards starting with 5
  POST external/gateway/api/widget/get-payment-token  token for a valid card
  POST <any other path>, form-encoded              a payment (the SDK's contextPath, e.g. payment)
  GET  icons/<gatewayID>.png                      solid colored square, generated at start
  GET  regulations/<id>, redirect/<id>            small HTML pages

Amounts in requests are whole grosze; amounts in answers are in main units (12.5). Payments are
recorded in memory and always stay PENDING (or FAILURE for a bad BLIK code): this stand-in never
reports a payment as paid.

Usage: python3 stubs/backend/server.py [PORT]   (or AUTOPAY_STUB_PORT; default 8765; 0 picks a free
port). The line "listening on http://127.0.0.1:PORT/" is printed once the server accepts requests.
"""

import json
import os
import re
import struct
import sys
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_PORT = 8765
WIDGET = "external/gateway/api/widget/"
DCC_RATE_EUR = "0.2300"  # PLN -> EUR, four decimals

with open(os.path.join(HERE, "gateways.json"), encoding="utf-8") as f:
    GATEWAY_DATA = json.load(f)
with open(os.path.join(HERE, "regulations.json"), encoding="utf-8") as f:
    REGULATIONS = {k: v for k, v in json.load(f).items() if not k.startswith("_")}

GATEWAYS = {g["gatewayID"]: g for g in GATEWAY_DATA["gateways"]}
ORDERS = {}  # orderID -> {"order": {...}, "transactions": [...]}
ORDERS_LOCK = threading.Lock()


def png_square(hex_color, size=48):
    """A PNG of one solid color, size x size pixels."""
    rgb = bytes.fromhex(hex_color.lstrip("#"))
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


ICONS = {gid: png_square(g["iconColor"]) for gid, g in GATEWAYS.items()}


def main_units(grosze):
    """Whole grosze as a JSON number in main units: 1250 -> 12.5."""
    return round(grosze / 100, 2)


def percent_of(grosze, percent):
    return int(round(grosze * percent / 100))


def luhn_ok(number):
    digits = [int(c) for c in number if c.isdigit()]
    if len(digits) < 12 or len(digits) != len(number):
        return False
    total = 0
    for i, d in enumerate(reversed(digits)):
        if i % 2:
            d = d * 2 - 9 if d * 2 > 9 else d * 2
        total += d
    return total % 10 == 0


class Handler(BaseHTTPRequestHandler):
    server_version = "AutopayBackendStandIn/1.0"

    # -- plumbing -----------------------------------------------------------------------------
    def base_url(self):
        return "http://%s/" % (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def send(self, code, body, content_type="application/json; charset=utf-8"):
        if not isinstance(body, (bytes, str)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, code, message):
        self.send(code, {"statusCode": code, "message": message})

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length).decode("utf-8") if length else ""

    def log_message(self, fmt, *args):
        if os.environ.get("AUTOPAY_STUB_QUIET") != "1":
            sys.stderr.write("stand-in: %s\n" % (fmt % args))

    # -- routing ------------------------------------------------------------------------------
    def do_GET(self):
        path = self.path.split("?")[0].lstrip("/")
        m = re.fullmatch(r"icons/(\d+)\.png", path)
        if m and int(m.group(1)) in ICONS:
            return self.send(200, ICONS[int(m.group(1))], "image/png")
        m = re.fullmatch(r"(regulations|redirect)/([\w-]+)", path)
        if m:
            title = "Regulation %s" % m.group(2) if m.group(1) == "regulations" else "Payment %s" % m.group(2)
            return self.send(200, "<html><body><h1>%s</h1><p>Stand-in page.</p></body></html>" % title,
                             "text/html; charset=utf-8")
        if path == "health":
            return self.send(200, {"status": "ok"})
        self.error(404, "Not Found")

    def do_POST(self):
        path = self.path.split("?")[0].lstrip("/")
        body = self.read_body()
        routes = {
            "gatewaysList": self.gateways_list,
            "legalData": self.legal_data,
            "webapi/fee/customer": self.customer_fee,
            "webapi/transactionStatus": self.transaction_status,
            WIDGET + "check-dcc": self.check_dcc,
            WIDGET + "get-payment-token": self.payment_token,
        }
        if path in routes:
            try:
                data = json.loads(body or "{}")
            except ValueError:
                return self.error(400, "Body is not JSON")
            try:
                return routes[path](data)
            except (KeyError, TypeError, ValueError) as e:
                return self.error(400, "Bad request: %r" % (e,))
        if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            return self.payment(dict(parse_qsl(body, keep_blank_values=True)))
        self.error(404, "Not Found")

    # -- endpoints ----------------------------------------------------------------------------
    def gateways_list(self, data):
        wanted = {c.strip() for c in str(data["currencies"]).split(",") if c.strip()}
        gateways = [
            {"gatewayID": g["gatewayID"], "gatewayName": g["gatewayName"], "gatewayType": g["gatewayType"],
             "paymentGroup": g["paymentGroup"], "iconURL": self.base_url() + "icons/%d.png" % g["gatewayID"]}
            for g in GATEWAYS.values() if wanted & set(g["currencies"])
        ]
        self.send(200, {"result": "OK", "serviceID": data["serviceID"], "messageID": data.get("messageID"),
                        "gatewayList": gateways})

    def legal_data(self, data):
        gateway = GATEWAYS.get(int(data["gatewayID"]))
        if gateway is None:
            return self.error(404, "Unknown gateway %s" % data["gatewayID"])
        language = str(data["language"]).upper()
        regulations = []
        for reg in REGULATIONS.get(language, []):
            if reg.get("gatewayTypes") and gateway["gatewayType"] not in reg["gatewayTypes"]:
                continue
            regulations.append({"regulationID": reg["regulationID"], "type": reg["type"],
                                "url": self.base_url() + reg["url"], "labels": reg["labels"]})
        self.send(200, {"serviceID": str(data["serviceID"]), "messageID": str(data.get("messageID", "")),
                        "gatewayID": gateway["gatewayID"], "language": language,
                        "serviceType": gateway["serviceType"], "regulations": regulations})

    def customer_fee(self, data):
        gateway = GATEWAYS.get(int(data["gatewayID"]))
        if gateway is None:
            return self.error(404, "Unknown gateway %s" % data["gatewayID"])
        amount = int(data["amount"])
        self.send(200, {"serviceID": data["serviceID"], "gatewayID": gateway["gatewayID"],
                        "currency": data.get("currency"),
                        "payerFee": main_units(percent_of(amount, gateway["payerFeePercent"])),
                        "merchantFee": main_units(percent_of(amount, gateway["merchantFeePercent"]))})

    def payment(self, form):
        gateway = GATEWAYS.get(int(form.get("GatewayID") or 0))
        if gateway is None or not form.get("OrderID") or not form.get("Amount", "").isdigit():
            return self.error(400, "OrderID, a known GatewayID and Amount (grosze) are required")
        status, reason, redirect = "PENDING", None, None
        remote_id = uuid.uuid4().hex[:12].upper()
        if gateway["paymentGroup"] == "BLIK" and not re.fullmatch(r"\d{6}", form.get("AuthorizationCode", "")):
            status, reason = "FAILURE", "INVALID_BLIK_CODE"
        elif gateway["paymentGroup"] in ("BANK_TRANSFER", "VISA"):
            redirect = self.base_url() + "redirect/" + remote_id
        elif gateway["paymentGroup"] in ("CARD", "GOOGLE_PAY") and not form.get("PaymentToken"):
            status, reason = "FAILURE", "MISSING_PAYMENT_TOKEN"
        amount = int(form["Amount"])
        transaction = {"transactionID": remote_id, "alias": gateway["gatewayName"], "amount": main_units(amount),
                       "currency": form.get("Currency", "PLN"), "paymentDate": None,
                       "reasonCode": reason or "", "status": status, "reasonMessage": reason or ""}
        with ORDERS_LOCK:
            entry = ORDERS.setdefault(form["OrderID"], {"order": {
                "amount": main_units(amount), "currency": form.get("Currency", "PLN"),
                "description": form.get("Description", "")}, "transactions": []})
            entry["transactions"].append(transaction)
            entry["form"] = form
        self.send(200, {"orderID": form["OrderID"], "remoteID": remote_id, "status": status,
                        "redirectURL": redirect, "reason": reason})

    def transaction_status(self, data):
        order_id = str(data["orderID"])
        with ORDERS_LOCK:
            entry = ORDERS.get(order_id)
            transactions = list(entry["transactions"]) if entry else []
        answer = {"merchantName": GATEWAY_DATA["merchantName"], "orderID": order_id, "transactions": transactions}
        if entry:
            answer.update(entry["order"])
        self.send(200, answer)

    def check_dcc(self, data):
        number = str(data["cardNumber"])
        amount = int(data["amount"])
        if number.startswith("5") and data.get("currency", "PLN") == "PLN":
            converted = round(amount * float(DCC_RATE_EUR)) / 100
            return self.send(200, {"dccState": "AVAILABLE", "currency": "EUR", "amount": round(converted, 2),
                                   "rate": float(DCC_RATE_EUR), "uuid": str(uuid.uuid4())})
        self.send(200, {"dccState": "NOT_AVAILABLE"})

    def payment_token(self, data):
        number = str(data["cardNumber"])
        valid = (luhn_ok(number) and re.fullmatch(r"\d{3}", str(data.get("code", "")))
                 and 1 <= int(data.get("expiryMonth", 0)) <= 12)
        if not valid:
            # Answered with HTTP 200: the SDK reads statusCode and message when no token comes back.
            return self.send(200, {"statusCode": 400, "message": "Bad Request", "trustData": None})
        self.send(200, {"statusCode": 200, "message": "OK",
                        "trustData": {"token": "tok_" + uuid.uuid4().hex}})


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("AUTOPAY_STUB_PORT", DEFAULT_PORT))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("listening on http://127.0.0.1:%d/" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
