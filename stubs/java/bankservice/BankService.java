/*
 * Stand-in for the bank's web service (android.asmx and api/Masters), the recharge provider and
 * the payment gateway, which cannot be had here. A JDK HTTP server on loopback that keeps members,
 * employees, accounts, policies, loans and look-ups in memory, seeded from stubs/bank-data.json,
 * and answers each call in the shape the app parses. The app reaches it through the "bank.server"
 * setting that VolleySingleton reads.
 */
package bankservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BankService {

    private static HttpServer server;
    private static JSONObject db;
    private static final Map<String, String> sms = new HashMap<>();
    private static final Map<String, String> otps = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static boolean gatewayPays;
    private static final Random random = new Random();
    static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    static final SimpleDateFormat SHOW = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

    /** Starts the service once, (re)loads the seed data, and points the app at it. */
    public static synchronized String start() throws IOException {
        try {
            db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "bank-data.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        sms.clear();
        otps.clear();
        files.clear();
        gatewayPays = false;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BankService::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("bank.server", url);
        return url;
    }

    /** The SMS the service last sent to a phone (the phone's inbox). */
    public static synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The payment gateway answers unpaid unless a test's own call sets it to pay. */
    public static synchronized void setGatewayPays(boolean pays) {
        gatewayPays = pays;
    }

    /** Read access to the service's state, for checks. */
    public static synchronized JSONObject state() {
        return db;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> q = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), q);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), q);
        byte[] body;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String location = null;
        synchronized (BankService.class) {
            try {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (path.startsWith("/TempPdf/")) {
                    body = files.get(name);
                    type = "application/pdf";
                    if (body == null) {
                        status = 404;
                        body = new byte[0];
                    }
                } else if (path.startsWith("/Photos/")) {
                    body = android.util.Base64.decode(image(name.replace(".png", "")), android.util.Base64.DEFAULT);
                    type = "image/png";
                } else if (path.startsWith("/MemberGateway")) {
                    location = gateway(path, q);
                    status = location == null ? 200 : 302;
                    type = "text/html";
                    body = "<html><body>Payment result</body></html>".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = call(name, q).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(key, value);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONArray list(String name) throws JSONException {
        return db.getJSONArray(name);
    }

    static JSONObject find(String name, String key, Object value) throws JSONException {
        JSONArray rows = list(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.has(key) && row.get(key).toString().equalsIgnoreCase(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    static List<JSONObject> all(String name, String key, Object value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = list(name);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (key == null || row.opt(key) != null && row.get(key).toString().equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    static JSONObject row(Object... keyValues) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    static JSONArray rows(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (JSONObject o : list) {
            array.put(o);
        }
        return array;
    }

    static String table(JSONArray rows) throws JSONException {
        return new JSONObject().put("Table", rows).toString();
    }

    static String table(JSONObject... rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject o : rows) {
            array.put(o);
        }
        return table(array);
    }

    static String array(JSONObject... rows) {
        JSONArray array = new JSONArray();
        for (JSONObject o : rows) {
            array.put(o);
        }
        return array.toString();
    }

    static String result(int ok, String message) throws JSONException {
        return table(row("Column1", ok, "Column2", message));
    }

    static int nextId(String name, String key) throws JSONException {
        int max = 0;
        JSONArray rows = list(name);
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    static double num(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(q.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static Date date(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd", "d-MMM-yyyy", "yyyy-M-d", "dd/MM/yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException | RuntimeException ignored) {
                // try the next form
            }
        }
        return new Date();
    }

    static String show(Date date) {
        return SHOW.format(date);
    }

    static String today() {
        return ISO.format(new Date());
    }

    static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    static String image(String key) throws JSONException {
        return db.getJSONObject("images").optString(key, "");
    }

    /** The address of a stored picture, which image loaders fetch from the service itself. */
    static String picture(String key) {
        return System.getProperty("bank.server") + "/Photos/" + key + ".png";
    }

    static JSONObject member(Object id) throws JSONException {
        return find("members", "MemberId", id);
    }

    static JSONObject saving(Object memberId) throws JSONException {
        return find("savings", "MemberId", memberId);
    }

    static JSONObject employee(Object id) throws JSONException {
        return find("employees", "EmployeeId", id);
    }

    static JSONObject plan(Object id) throws JSONException {
        return find("plans", "Id", id);
    }

    static String branchName(Object id) throws JSONException {
        JSONObject branch = find("branches", "Id", id);
        return branch == null ? "" : branch.getString("Name");
    }

    /** Moves money on a saving account and writes its statement row. */
    static void post(JSONObject account, double credit, double debit, String category, String narration) throws JSONException {
        account.put("Balance", round(account.getDouble("Balance") + credit - debit));
        list("transactions").put(row("Id", nextId("transactions", "Id"), "SavingId", account.getInt("SavingId"), "Date", today(),
                "Credit", credit, "Debit", debit, "Category", category, "Narration", narration));
    }

    static JSONObject balanceRow(JSONObject account) throws JSONException {
        JSONObject wallets = account.getJSONObject("Wallets");
        return row("SavingId", account.getInt("SavingId"), "SavingAccountNo", account.getString("SavingAccountNo"),
                "AccountBalance", account.getDouble("Balance"), "SavingBalance", account.getDouble("Balance"),
                "MainWallet", wallets.getDouble("MainWallet"), "BonusWallet", wallets.getDouble("BonusWallet"),
                "IncomeWallet", wallets.getDouble("IncomeWallet"), "ServiceWallet", wallets.getDouble("ServiceWallet"));
    }

    static int age(String dob) {
        if (dob == null || dob.isEmpty()) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(date(dob));
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? years - 1 : years;
    }

    static String showIso(String iso) {
        return iso == null || iso.isEmpty() ? "" : show(date(iso));
    }

    // ---------------------------------------------------------------- the calls

    static String call(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "OTPLoginWithHex": return otpLogin(q.getOrDefault("CustomerMobileNo", ""), q.getOrDefault("HashCode", ""));
            case "MemberLogin": return memberLogin(q.getOrDefault("Code", ""), q.getOrDefault("Password", ""));
            case "EmployeeLogin": return employeeLogin(q.getOrDefault("EmployeeCode", ""), q.getOrDefault("Password", ""));
            case "SubmitUserRegistration": return kyc(q);
            case "GetReferralId": {
                JSONObject m = find("members", "MemberCode", q.getOrDefault("MemberCode", "").trim());
                return m == null ? array(row("MessageType", 0, "Message", "Invalid referral code", "ReferralId", 0))
                        : array(row("MessageType", 1, "Message", "Referral found", "ReferralId", m.getInt("MemberId")));
            }
            case "Get_As_Details": {
                JSONObject m = member(q.get("MemberId"));
                return m == null ? table() : table(row("ISAEPSApprove", String.valueOf(m.getInt("IsAEPSApprove"))));
            }
            case "GetSavingAccountBalance": {
                JSONObject account = saving(q.get("MemberId"));
                return account == null ? table() : table(balanceRow(account));
            }
            case "GetMemberDetails": return memberDetails(member(q.get("id")));
            case "getMemberDetails": {
                JSONObject m = member(q.get("MemberId"));
                return m == null ? "[]" : array(row("MemberName", m.getString("MemberName"), "ContactNo", m.getString("ContactNo"), "Email", m.getString("Email")));
            }
            case "GetMemberSavingAc": return savingAccount(q.get("MemberId"));
            case "getVirtualAccountDetails": {
                JSONObject account = saving(q.get("MemberId"));
                return account == null ? "[]" : array(row("VirtualAccountNo", account.getString("VirtualAccountNo"), "IFSCCode", account.getString("IfscCode"),
                        "MerchantVPA", account.getString("Vpa"), "QrCode", "data:image/png;base64," + image("qr")));
            }
            case "Companydetail": {
                JSONObject c = db.getJSONObject("company");
                return array(row("Address", c.getString("Address"), "StateName", c.getString("StateName"), "CityName", c.getString("CityName"),
                        "PinCode", c.getString("PinCode"), "Email", c.getString("Email"), "Website", c.getString("Website"), "ContactNo", c.getString("ContactNo")));
            }
            case "SearchSavingAc": {
                JSONObject account = find("savings", "SavingAccountNo", q.getOrDefault("SavingAcNo", "").trim());
                return account == null ? table() : table(row("SavingId", account.getInt("SavingId"), "SavingAccountNo", account.getString("SavingAccountNo"),
                        "MemberName", member(account.get("MemberId")).getString("MemberName")));
            }
            case "MemberSavingAmountTransfer": return transfer(find("savings", "SavingId", q.get("SavingId1")), find("savings", "SavingId", q.get("SavingId2")), num(q, "Amount"));
            case "memberAmount": {
                JSONObject m = member(q.get("MemberId"));
                if (m == null || num(q, "Amount") <= 0) {
                    return array(row("MessageType", "0", "Message", "Invalid request"));
                }
                return array(row("MessageType", "1", "Message", System.getProperty("bank.server") + "/MemberGateway?MemberId=" + m.getInt("MemberId")
                        + "&amount=" + num(q, "Amount")));
            }
            default: return deposits(name, q);
        }
    }

    static String otpLogin(String phone, String hash) throws JSONException {
        if (!phone.matches("\\d{10}")) {
            return array(row("MessageType", 0, "Message", "Invalid mobile number"));
        }
        JSONObject m = find("members", "ContactNo", phone);
        int alreadyUser = m == null ? 0 : 1;
        if (m == null) {
            int id = nextId("members", "MemberId");
            m = row("MemberId", id, "MemberCode", "M" + (1000 + id), "MemberName", "", "Password", "", "ContactNo", phone, "Email", "",
                    "FatherName", "", "MotherName", "", "GenderName", "", "DOB", "", "JoinDate", today(), "Address", "", "StateName", "",
                    "CityName", "", "PinCode", "", "AadharNo", "", "PanNo", "", "NomineeName", "", "NomineeDOB", "", "NomineeRelation", "",
                    "NomineeContactNo", "", "IsKYCDone", 0, "IsKYCApproved", 0, "IsAEPSApprove", 0, "BranchId", 1, "IntroducerId", 0,
                    "AdminFee", 100, "Photo", "photo", "Signature", "sign");
            list("members").put(m);
        }
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(phone, otp);
        // the app reads the OTP at characters 22-33 of the text
        sms.put(phone, "<#> Your login OTP is " + String.format("%-12s", otp) + "\n" + hash);
        return array(row("MessageType", 1, "Message", "OTP sent", "AlreadyUser", alreadyUser, "MemberId", String.valueOf(m.getInt("MemberId")),
                "IsKYCDone", m.getInt("IsKYCDone"), "IsKYCApproved", m.getInt("IsKYCApproved"), "IsBankAccount", saving(m.get("MemberId")) == null ? 0 : 1,
                "MemberCode", m.getString("MemberCode")));
    }

    static String memberLogin(String code, String password) throws JSONException {
        JSONObject m = find("members", "ContactNo", code);
        boolean ok = m != null && !password.isEmpty() && password.equals(otps.get(code));
        if (ok) {
            otps.remove(code);
        } else {
            m = find("members", "MemberCode", code);
            ok = m != null && !password.isEmpty() && password.equals(m.getString("Password"));
        }
        if (!ok) {
            return array(row("MemberId", 0, "MemberName", "", "BranchId", 0, "G_Auth", ""));
        }
        m.put("Auth", Long.toHexString(random.nextLong()));
        return array(row("MemberId", m.getInt("MemberId"), "MemberName", m.getString("MemberName"), "BranchId", m.getInt("BranchId"), "G_Auth", m.getString("Auth")));
    }

    static String employeeLogin(String code, String password) throws JSONException {
        JSONObject e = find("employees", "EmployeeCode", code);
        if (e == null || password.isEmpty() || !password.equals(e.getString("Password"))) {
            return table();
        }
        e.put("Auth", Long.toHexString(random.nextLong()));
        return table(row("EmployeeId", e.getInt("EmployeeId"), "EmployeeCode", e.getString("EmployeeCode"), "EmployeeName", e.getString("EmployeeName"),
                "BranchId", e.getInt("BranchId"), "BranchName", branchName(e.get("BranchId")), "CategoryId", e.getInt("CategoryId"),
                "Designation", e.getString("Designation"), "G_Auth", e.getString("Auth")));
    }

    static String kyc(Map<String, String> q) throws JSONException {
        JSONObject m = member(q.get("MemberId"));
        String pan = q.getOrDefault("PancardNo", "");
        String aadhaar = q.getOrDefault("AadharNo", "");
        if (m == null) {
            return table(row("result", 0, "message", "Member not found"));
        }
        if (q.getOrDefault("MemberName", "").isEmpty() || !pan.matches("[A-Za-z0-9]{10}") || !aadhaar.matches("\\d{12}")
                || "null".equals(q.get("panImage")) || "null".equals(q.get("aadharImage"))) {
            return table(row("result", 0, "message", "Please fill all the details correctly"));
        }
        m.put("MemberName", q.get("MemberName")).put("FatherName", q.getOrDefault("FatherName", ""))
                .put("GenderName", "2".equals(q.get("GenderId")) ? "Female" : "Male").put("PanNo", pan.toUpperCase(Locale.US))
                .put("AadharNo", aadhaar).put("PanImage", q.get("panImage")).put("AadharImage", q.get("aadharImage")).put("IsKYCDone", 1)
                .put("ReferralId", q.getOrDefault("ReferralId", ""));
        if (saving(m.get("MemberId")) == null) {
            int id = nextId("savings", "SavingId");
            list("savings").put(row("SavingId", id, "MemberId", m.getInt("MemberId"), "SavingAccountNo", "SB" + (900 + id), "Balance", 0,
                    "OpenDate", today(), "EmployeeId", 0, "VirtualAccountNo", "VA" + (10000000 + id), "IfscCode", "BSNB0000101",
                    "Vpa", m.getString("MemberCode").toLowerCase(Locale.US) + ".bs@bank",
                    "Wallets", row("MainWallet", 0, "BonusWallet", 0, "IncomeWallet", 0, "ServiceWallet", 0)));
        }
        return table(row("result", 1, "message", "KYC submitted successfully"));
    }

    static String memberDetails(JSONObject m) throws JSONException {
        if (m == null) {
            return "[]";
        }
        JSONObject account = saving(m.get("MemberId"));
        return array(row("MemberId", m.getInt("MemberId"), "MemberCode", m.getString("MemberCode"), "MemberName", m.getString("MemberName"),
                "BranchId", m.getInt("BranchId"), "BranchName", branchName(m.get("BranchId")), "FatherName", m.getString("FatherName"),
                "MotherName", m.getString("MotherName"), "JDate", showIso(m.getString("JoinDate")), "DOBDate", showIso(m.getString("DOB")),
                "Age", String.valueOf(age(m.getString("DOB"))), "GenderName", m.getString("GenderName"), "ReligionName", "", "BloodGroupName", "",
                "NationaltyName", "Indian", "ContactNo", m.getString("ContactNo"), "Email", m.getString("Email"),
                "SavingAcNo", account == null ? "" : account.getString("SavingAccountNo"), "Address", m.getString("Address"),
                "StateName", m.getString("StateName"), "CityName", m.getString("CityName"), "PinCode", m.getString("PinCode"),
                "NomineeName", m.getString("NomineeName"), "NDOB", showIso(m.getString("NomineeDOB")), "NomineeContactNo", m.getString("NomineeContactNo"),
                "RelationName", m.getString("NomineeRelation"), "Photo", image(m.getString("Photo")), "Signature", image(m.getString("Signature")),
                "AadharNo", m.getString("AadharNo"), "AdminFee", m.getDouble("AdminFee")));
    }

    static String savingAccount(Object memberId) throws JSONException {
        JSONObject account = saving(memberId);
        if (account == null) {
            return new JSONObject().put("Table", new JSONArray()).put("Table1", new JSONArray()).toString();
        }
        JSONObject m = member(memberId);
        JSONObject e = employee(account.get("EmployeeId"));
        JSONObject t = row("SavingAccountNo", account.getString("SavingAccountNo"), "ODate", showIso(account.getString("OpenDate")),
                "BranchId", branchName(m.get("BranchId")), "EmployeeCode", e == null ? "" : e.getString("EmployeeCode"),
                "EmployeeName", e == null ? "" : e.getString("EmployeeName"),
                "IstMemberCode", m.getString("MemberCode"), "IstMemberName", m.getString("MemberName"), "IstFatherName", m.getString("FatherName"),
                "IstDateOfBirth", showIso(m.getString("DOB")), "IstMemberAge", age(m.getString("DOB")), "IstMemberContactNo", m.getString("ContactNo"),
                "IstMemberEmail", m.getString("Email"), "IstMemberStateName", m.getString("StateName"), "IstMemberCityName", m.getString("CityName"),
                "IstMemberPinCode", m.getString("PinCode"), "IstMemberAddress", m.getString("Address"),
                "IstPhoto", image(m.getString("Photo")), "IstSignature", image(m.getString("Signature")),
                "NomineeName", m.getString("NomineeName"), "NomineeDOB", showIso(m.getString("NomineeDOB")), "NomineeRelationName", m.getString("NomineeRelation"),
                "NomineeContactNo", m.getString("NomineeContactNo"), "BenficiaryName", m.getString("NomineeName"),
                "BenficiaryRelationName", m.getString("NomineeRelation"));
        JSONObject second = account.has("SecondMemberId") ? member(account.get("SecondMemberId")) : null;
        if (second != null) {
            t.put("IIndMemberCode", second.getString("MemberCode")).put("IIndMemberName", second.getString("MemberName"))
                    .put("IIndFatherName", second.getString("FatherName")).put("IIndDateOfBirth", showIso(second.getString("DOB")))
                    .put("IIndMemberAge", String.valueOf(age(second.getString("DOB")))).put("IIndMemberContactNo", second.getString("ContactNo"))
                    .put("IIndMemberEmail", second.getString("Email")).put("IIndMemberStateName", second.getString("StateName"))
                    .put("IIndMemberCityName", second.getString("CityName")).put("IIndMemberPinCode", second.getString("PinCode"))
                    .put("IIndMemberAddress", second.getString("Address")).put("IIndPhoto", image(second.getString("Photo")))
                    .put("IIndSignature", image(second.getString("Signature")));
        }
        return new JSONObject().put("Table", new JSONArray().put(t))
                .put("Table1", new JSONArray().put(row("TotalBalance", account.getDouble("Balance")))).toString();
    }

    static String transfer(JSONObject from, JSONObject to, double amount) throws JSONException {
        if (from == null || to == null || from == to) {
            return result(0, "Invalid account");
        }
        if (amount <= 0) {
            return result(0, "Enter a valid amount");
        }
        if (from.getDouble("Balance") < amount) {
            return result(0, "Insufficient balance");
        }
        post(from, 0, amount, "Transfer", "Transfer to " + to.getString("SavingAccountNo"));
        post(to, amount, 0, "Transfer", "Transfer from " + from.getString("SavingAccountNo"));
        return result(1, "Amount transferred successfully");
    }

    /** The payment gateway: pays only when a test has set it to; either way it lands on a result page. */
    static String gateway(String path, Map<String, String> q) throws JSONException {
        if (path.endsWith("/Result")) {
            return null;
        }
        JSONObject account = saving(q.get("MemberId"));
        double amount = num(q, "amount");
        boolean paid = gatewayPays && account != null && amount > 0;
        if (paid) {
            post(account, amount, 0, "Add Money", "Online top up");
        }
        return System.getProperty("bank.server") + "/MemberGateway/Result?payment_status=" + (paid ? "Credit" : "Failed") + "&amount=" + amount;
    }

    // ---------------------------------------------------------------- deposits, policies and loans

    static JSONArray lookup(String name) throws JSONException {
        return db.getJSONObject("lookups").getJSONArray(name);
    }

    static JSONArray plans(int... planTypeIds) throws JSONException {
        JSONArray out = new JSONArray();
        for (int planTypeId : planTypeIds) {
            for (JSONObject p : all("plans", "PlanTypeId", planTypeId)) {
                out.put(row("Id", p.getInt("Id"), "Name", p.getString("PlanCode")));
            }
        }
        return out;
    }

    static JSONObject planByCode(String code) throws JSONException {
        JSONObject p = find("plans", "PlanCode", code);
        return p != null ? p : plan(code);
    }

    /** The number of periods a plan of this type pays over its duration in months. */
    static int installments(int planTypeId, int months) {
        return planTypeId == 2 ? months : planTypeId == 3 ? months * 30 : 1;
    }

    static Date due(JSONObject policy, int installment) throws JSONException {
        Date start = date(policy.getString("PolicyDate"));
        int type = policy.optInt("PlanTypeId", 6);
        return type == 3 ? add(start, Calendar.DAY_OF_MONTH, installment - 1) : add(start, Calendar.MONTH, installment - 1);
    }

    /** Maturity of a deposit at simple interest, each installment earning for the months it is held. */
    static double maturity(int planTypeId, double installment, int months, double rate) {
        if (planTypeId == 1) {
            return round(installment * (1 + rate / 100 * months / 12));
        }
        int count = installments(planTypeId, months);
        double total = 0;
        for (int k = 0; k < count; k++) {
            double heldMonths = months - (planTypeId == 3 ? k / 30.0 : k);
            total += installment * (1 + rate / 100 * heldMonths / 12);
        }
        return round(total);
    }

    static String calculation(Map<String, String> q, int planTypeId) throws JSONException {
        int months = (int) Math.round(q.containsKey("Duration") ? num(q, "Duration") : num(q, "duration"));
        double rate = q.containsKey("RateOfInterest") ? num(q, "RateOfInterest") : num(q, "rateofinterest");
        double amount = num(q, "InstallmentAmount");
        String start = q.containsKey("PolicyDate") ? q.get("PolicyDate") : q.getOrDefault("policydate", today());
        if (amount <= 0 || months <= 0) {
            return "{}";
        }
        return table(row("MaturityAmount", maturity(planTypeId, amount, months, rate),
                "MaturityDate", show(add(date(start), Calendar.MONTH, months))));
    }

    static String nextPolicyCode(int planId) throws JSONException {
        JSONObject p = plan(planId);
        JSONObject series = db.getJSONObject("series");
        int next = series.optInt(p.getString("PlanCode"), 0) + 1;
        String code;
        do {
            code = p.getString("PlanCode") + "-" + String.format(Locale.US, "%04d", next++);
        } while (find("policies", "PolicyCode", code) != null);
        return code;
    }

    /** Opens a deposit policy from a save call: checks, takes the payable amount, writes the policy. */
    static String openPolicy(Map<String, String> q, int planTypeId, boolean self) throws JSONException {
        JSONObject m = member(q.get("MemberId"));
        JSONObject p = plan(q.get("PlanId"));
        double amount = num(q, "InstallmentAmount");
        if (m == null || p == null || p.getInt("PlanTypeId") == 6 || amount <= 0) {
            return "{}";
        }
        String code = q.getOrDefault("PolicyCode", "");
        if (code.isEmpty() || find("policies", "PolicyCode", code) != null) {
            code = nextPolicyCode(p.getInt("Id"));
        }
        double fee = num(q, "ApplicationFee");
        double payable = amount + fee;
        JSONObject account = saving(m.get("MemberId"));
        boolean fromSaving = "3".equals(q.get("paymodeId"));
        if (fromSaving && (account == null || account.getDouble("Balance") < payable)) {
            return result(0, "Insufficient balance in the saving account");
        }
        int months = p.getInt("Duration");
        JSONObject policy = row("Id", nextId("policies", "Id"), "PolicyCode", code,
                "MemberId", m.getInt("MemberId"), "PlanId", p.getInt("Id"), "PlanTypeId", planTypeId,
                "PolicyDate", ISO.format(date(q.getOrDefault("PolicyDate", today()))), "InstallmentAmount", amount,
                "Installments", installments(planTypeId, months), "Paid", 1, "Payments", new JSONArray(),
                "EmployeeId", (int) num(q, "EmployeeId"), "ApplicationFee", fee, "NomineeName", q.getOrDefault("nomineename", ""),
                "NomineeContactNo", q.getOrDefault("nomineecontact", ""), "NomineeDOB", ISO.format(date(q.getOrDefault("nomineedob", ""))),
                "BeneficiaryName", q.getOrDefault("benificiaryname", ""),
                "RelationId", (int) num(q, "relationid"), "BeneficiaryRelationId", (int) num(q, "benificiaryrelationid"),
                "IsEcs", (int) num(q, "isecs"), "PayModeId", (int) num(q, "paymodeId"), "ReferenceNo", q.getOrDefault("referenceno", ""));
        policy.getJSONArray("Payments").put(row("Installment", 1, "Date", today(), "Amount", amount, "LateFee", 0));
        list("policies").put(policy);
        db.getJSONObject("series").put(p.getString("PlanCode"), Integer.parseInt(code.substring(code.lastIndexOf('-') + 1)));
        String message = "Policy " + code + " opened";
        if (fromSaving) {
            post(account, 0, payable, p.getString("PlanCode"), "Policy " + code + " first installment");
            message += ", \u20B9 " + payable + " taken from saving account " + account.getString("SavingAccountNo");
        }
        if (self) {
            return new JSONObject().put("Table", new JSONArray().put(row("Column1", 1, "Column2", "Saved")))
                    .put("Table1", new JSONArray().put(row("Column1", 1, "Column2", message))).toString();
        }
        return result(1, message);
    }

    static JSONObject policyOrLoan(Object id) throws JSONException {
        JSONObject policy = find("policies", "Id", id);
        return policy != null ? policy : find("loans", "Id", id);
    }

    static double installmentOf(JSONObject record) throws JSONException {
        return record.has("InstallmentAmount") ? record.getDouble("InstallmentAmount") : emi(record);
    }

    static int total(JSONObject record) throws JSONException {
        return record.has("Installments") ? record.getInt("Installments") : record.getInt("Emis");
    }

    /** Late fee: 2% of an installment for each of the next installments already overdue on the receive date. */
    static double lateFee(JSONObject record, String receiveDate, int count) throws JSONException {
        Date received = date(receiveDate);
        int overdue = 0;
        for (int k = record.getInt("Paid") + 1; k <= Math.min(total(record), record.getInt("Paid") + count); k++) {
            if (due(dated(record), k).before(received)) {
                overdue++;
            }
        }
        return round(overdue * installmentOf(record) * 0.02);
    }

    /** A loan's schedule starts a month after the loan date. */
    static JSONObject dated(JSONObject record) throws JSONException {
        if (record.has("PolicyDate")) {
            return record;
        }
        return new JSONObject().put("PolicyDate", ISO.format(add(date(record.getString("LoanDate")), Calendar.MONTH, 1))).put("PlanTypeId", 6);
    }

    static String installmentDetail(JSONObject record, int count) throws JSONException {
        int paid = record.getInt("Paid");
        JSONObject d = dated(record);
        return table(row("InstallmentDate", show(due(d, paid + 1)), "NextInstallmentDate", show(due(d, paid + count + 1)),
                "InstallmentSubmitted", paid, "RemainingInstallment", total(record) - paid,
                "PreviousInstallmentDate", paid == 0 ? "" : show(due(d, paid)),
                "DueAmount", round(installmentOf(record) * count), "DueLateFee", lateFee(record, today(), count),
                "O_S", round(installmentOf(record) * (total(record) - paid))));
    }

    static double emi(JSONObject loan) throws JSONException {
        JSONObject p = plan(loan.get("PlanId"));
        double interest = loan.getDouble("PrincipalAmount") * p.getDouble("Rate") / 100 * p.getInt("Duration") / 12;
        return round((loan.getDouble("PrincipalAmount") + interest) / Math.max(1, loan.getInt("Emis")));
    }

    /** Saves installments of a policy or an EMI loan; savings pay when the pay mode is 3. */
    static String saveInstallments(Map<String, String> q) throws JSONException {
        JSONObject record = policyOrLoan(q.get("PolicyId"));
        int count = (int) num(q, "NoOfInstallment");
        if (record == null || count <= 0 || record.getInt("Paid") + count > total(record)) {
            return "{}";
        }
        // the loan collection screen sends what it received: EMIs, late fee and its relaxation
        boolean received = q.containsKey("ReceiveEMIAMount");
        double payable = received ? round(num(q, "ReceiveEMIAMount") + num(q, "ReceiveLateFeeAmount") - num(q, "DiscountAmount")) : num(q, "PayableAmount");
        if ("3".equals(q.get("PayModeid"))) {
            JSONObject account = find("savings", "SavingId", q.get("SavingId"));
            if (account == null || account.getDouble("Balance") < payable) {
                return result(0, "Insufficient balance in the saving account");
            }
            post(account, 0, payable, "Installment", record.getString("PolicyCode") + " installments " + (record.getInt("Paid") + 1) + "-" + (record.getInt("Paid") + count));
        }
        double lateFee = received ? round(num(q, "ReceiveLateFeeAmount") - num(q, "DiscountAmount"))
                : lateFee(record, q.getOrDefault("ReceiveDate", today()), count);
        String receipt = "R" + record.getString("PolicyCode").replaceAll("[^A-Za-z0-9]", "") + (record.getInt("Paid") + count);
        for (int k = 1; k <= count; k++) {
            record.getJSONArray("Payments").put(row("Installment", record.getInt("Paid") + k, "Date", ISO.format(date(q.getOrDefault("ReceiveDate", today()))),
                    "Amount", installmentOf(record), "LateFee", k == 1 ? lateFee : 0, "Payable", k == 1 ? payable : 0, "Receipt", receipt));
        }
        record.put("Paid", record.getInt("Paid") + count);
        int employeeId = (int) num(q, "EmployeeId");
        if (employeeId != 0) {
            list("collections").put(row("EmployeeId", employeeId, "Date", today(), "PolicyId", record.getInt("Id"),
                    "PolicyType", record.has("Emis") ? 6 : record.getInt("PlanTypeId"), "Amount", payable, "Receipt", receipt,
                    "Lines", record.getString("PolicyCode") + " installments " + (record.getInt("Paid") - count + 1) + "-" + record.getInt("Paid") + ": " + payable));
        }
        return table(row("Column1", 1, "Column2", count + " installment(s) of " + record.getString("PolicyCode") + " received", "Column4", receipt));
    }

    static JSONObject policyRow(JSONObject policy) throws JSONException {
        JSONObject p = plan(policy.get("PlanId"));
        int months = p.getInt("Duration");
        return row("Id", policy.getInt("Id"), "MId", policy.getInt("MemberId"), "PlanTypeId", policy.getInt("PlanTypeId"),
                "PolicyCode", policy.getString("PolicyCode"), "ODate", showIso(policy.getString("PolicyDate")),
                "PTName", new String[]{"", "FD", "RD", "DD", "MIS"}[policy.getInt("PlanTypeId")], "PName", p.getString("PlanName"),
                "PDuration", months, "InstName", policy.getInt("PlanTypeId") == 3 ? "Daily" : "Monthly",
                "MAmount", maturity(policy.getInt("PlanTypeId"), policy.getDouble("InstallmentAmount"), months, p.getDouble("Rate")),
                "InstallmentAmount", policy.getDouble("InstallmentAmount"), "MDate", show(add(date(policy.getString("PolicyDate")), Calendar.MONTH, months)));
    }

    static JSONObject loanRow(JSONObject loan) throws JSONException {
        JSONObject p = plan(loan.get("PlanId"));
        double interest = loan.getDouble("PrincipalAmount") * p.getDouble("Rate") / 100 * p.getInt("Duration") / 12;
        return row("Id", loan.getInt("Id"), "MId", loan.getInt("MemberId"), "PlanTypeId", 6, "PolicyCode", loan.getString("PolicyCode"),
                "OpeningDate", showIso(loan.getString("LoanDate")), "PlanTypeName", "Loan", "PlanCode", p.getString("PlanCode"),
                "PlanName", p.getString("PlanName"), "PlanDuration", p.getInt("Duration"), "DurationTypeName", "Month",
                "PrincipalAmount", loan.getDouble("PrincipalAmount"), "InterestAmount", round(interest),
                "RecoveryAmount", round(loan.getDouble("PrincipalAmount") + interest), "EMI", loan.getBoolean("Type2") ? 0 : emi(loan));
    }

    static String deposits(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "FdFillPlan": return plans(1, 2).toString();
            case "DdFillPlan": return plans(3, 2).toString();
            case "RdFillRelation":
            case "DdFillRelation": return lookup("Relation").toString();
            case "FdFillInstallmentType": return lookup("InstallmentType").toString();
            case "FillPaymode": return table(lookup("Paymode"));
            case "FillBank": return table(lookup("Bank"));
            case "FillPaymentType": return table(lookup("PaymentType"));
            case "FdFilCompanyData":
            case "DdFilCompanyData": {
                JSONObject c = db.getJSONObject("company");
                return table(row("CompanyCode", c.getString("CompanyCode"), "FixedDepositeAdminFee", c.getDouble("FixedDepositeAdminFee"),
                        "DailyDepositeAdminFee", c.getDouble("DailyDepositeAdminFee")));
            }
            case "FdGetPlanData":
            case "DdGetPlanData": {
                JSONObject p = planByCode(q.getOrDefault("PlanCode", ""));
                return p == null ? table() : table(row("PlanDuration", p.getInt("Duration"), "RateOfInterest", p.getDouble("Rate"),
                        "DiscountMonthly", 0, "DiscountQuarterly", 2, "DiscountHalfyearly", 5, "DiscountYearly", 10));
            }
            case "FdCheckSeriesCombination":
            case "DdCheckSeriesCombination": return table(row("Column1", planByCode(q.getOrDefault("PlanCode", "")) == null ? 0 : 1));
            case "FdFillSeries":
            case "DdFillSeries": {
                JSONObject p = planByCode(q.getOrDefault("PlanId", ""));
                return p == null ? table() : table(row("Column1", nextPolicyCode(p.getInt("Id"))));
            }
            case "FdCalculation": return calculation(q, 1);
            // InstallmentType 5 is daily; the RD forms send 1, monthly
            case "DdCalculation": return calculation(q, "5".equals(q.get("InstallmentType")) ? 3 : 2);
            case "FdSaveFixedDepositSelf": return openPolicy(q, 1, true);
            case "RdSaveRecurringDeposit": return openPolicy(q, 2, false);
            case "DdSaveDailyDeposit": return openPolicy(q, 3, false);
            case "GetMemberByCode": {
                JSONObject m = find("members", "MemberCode", q.getOrDefault("MemberCode", "").trim());
                return m == null ? table() : table(row("MemberId", m.getInt("MemberId"), "MemberName", m.getString("MemberName"),
                        "ContactNo", m.getString("ContactNo"), "Photo", image(m.getString("Photo")), "Signature", image(m.getString("Signature"))));
            }
            case "FdEmployeeDatail":
            case "DdEmployeeDatail": {
                JSONObject e = employee(q.get("EmployeeId"));
                return e == null ? table() : table(row("EmployeeCode", e.getString("EmployeeCode"), "Name", e.getString("EmployeeName"), "Designation", e.getString("Designation")));
            }
            case "GetMemberMLMDashBoard": {
                JSONObject account = saving(q.get("MemberId"));
                return account == null ? "{}" : table(balanceRow(account));
            }
            case "GetBonusWalletDedudtion": {
                JSONObject charge = find("charges", "ServiceName", q.getOrDefault("ServiceName", ""));
                return table(row("SrNo", 1, "Charge", charge == null ? 0 : charge.getDouble("Charge")));
            }
            default: return policies(name, q);
        }
    }

    static String policies(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "FDList": return memberPolicies(q.get("id"), 1).toString();
            case "RDList": return memberPolicies(q.get("id"), 2).toString();
            case "GetMemberDailyDepositList": return table(memberPolicies(q.get("MemberId"), 3));
            case "GetMemberMISList": return table(memberPolicies(q.get("MemberId"), 4));
            case "GetFDDetail":
            case "GetRDDetail": {
                JSONObject policy = find("policies", "PolicyCode", q.getOrDefault("Code", ""));
                return policy == null || !policy.get("MemberId").toString().equals(q.get("id")) ? "[]" : "[" + policyDetail(policy) + "]";
            }
            case "GetMemberDailyDepositDetail":
            case "GetMemberMISDetail": {
                JSONObject policy = find("policies", "PolicyCode", q.getOrDefault("id", ""));
                return policy == null || !policy.get("MemberId").toString().equals(q.get("MemberId")) ? table() : table(policyDetail(policy));
            }
            case "GetRDPaymentSchedule": return schedule(find("policies", "Id", q.get("RdId")));
            case "GetDDPaymentSchedule": return schedule(find("policies", "Id", q.get("DdId")));
            case "GetPolicyDetail": {
                JSONObject policy = find("policies", "PolicyCode", q.getOrDefault("PolicyCode", "").trim());
                int type = (int) num(q, "PolicyTypeId");
                if (policy == null || policy.getInt("PlanTypeId") == 1 || type != 0 && policy.getInt("PlanTypeId") != type) {
                    return table();
                }
                return table(policyRow(policy));
            }
            case "GetLateFeesDetail": {
                JSONObject record = policyOrLoan(q.get("id"));
                return record == null ? table() : table(row("SumOfLateFees", lateFee(record, q.getOrDefault("ReceiveDate", today()), (int) num(q, "NoOfInstallment"))));
            }
            case "GetRDInstallmentDetail":
            case "GetLoanInstallmentDetail": {
                JSONObject record = policyOrLoan(q.get("id"));
                return record == null ? table() : installmentDetail(record, Math.max(1, (int) num(q, "NoOfInstallment")));
            }
            case "SaveEmployeePolicyInstallment":
            case "SaveEmployeeLoanInstallment": return saveInstallments(q);
            default: return loans(name, q);
        }
    }

    static JSONArray memberPolicies(Object memberId, int planTypeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject policy : all("policies", "MemberId", memberId)) {
            if (policy.getInt("PlanTypeId") == planTypeId) {
                JSONObject r = policyRow(policy);
                out.put(row("ID", policy.getInt("Id"), "PolicyCode", policy.getString("PolicyCode"), "BranchId", member(memberId).getInt("BranchId"),
                        "PlanCode", plan(policy.get("PlanId")).getString("PlanCode"), "PolicyTypeId", planTypeId, "PolicyType", r.getString("PTName"),
                        "MemberId", policy.getInt("MemberId"), "PolicyDate", r.getString("ODate"), "InvestmentAmount", policy.getDouble("InstallmentAmount"),
                        "MaturityAmount", r.getDouble("MAmount"), "MaturityDate", r.getString("MDate"), "IsApproved", 1));
            }
        }
        return out;
    }

    static JSONObject policyDetail(JSONObject policy) throws JSONException {
        JSONObject m = member(policy.get("MemberId"));
        JSONObject p = plan(policy.get("PlanId"));
        JSONObject e = employee(policy.get("EmployeeId"));
        JSONObject r = policyRow(policy);
        return row("FdCode", policy.getString("PolicyCode"), "PolicyDate", r.getString("ODate"), "BranchName", branchName(m.get("BranchId")),
                "MemberCode", m.getString("MemberCode"), "MemberName", m.getString("MemberName"), "ContactNo", m.getString("ContactNo"),
                "EmployeeCode", e == null ? "" : e.getString("EmployeeCode"), "EmployeeName", e == null ? "" : e.getString("EmployeeName"),
                "DesignationName", e == null ? "" : e.getString("Designation"), "NomineeName", policy.optString("NomineeName", m.getString("NomineeName")),
                "NomineeDOB", showIso(policy.optString("NomineeDOB", m.getString("NomineeDOB"))),
                "NomiRelationName", policy.has("RelationId") ? relationName(policy.getInt("RelationId")) : m.getString("NomineeRelation"),
                "NomineeContactNo1", policy.optString("NomineeContactNo", m.getString("NomineeContactNo")),
                "BenficiaryName", policy.optString("BeneficiaryName", ""), "BeniRelationName", relationName(policy.optInt("BeneficiaryRelationId")),
                "PlanName", p.getString("PlanName"), "PlanDuration", String.valueOf(p.getInt("Duration")), "RateOfInterest", String.valueOf(p.getDouble("Rate")),
                "InstallmentName", r.getString("InstName"), "DiscountPercentage", "0", "InvestmentAmount", String.valueOf(policy.getDouble("InstallmentAmount")),
                "DueInstallment", String.valueOf(policy.getInt("Installments") - policy.getInt("Paid")), "ReceivedInstallment", String.valueOf(policy.getInt("Paid")),
                "ApplicationFee", String.valueOf(policy.optDouble("ApplicationFee", 0)), "MaturityAmount", String.valueOf(r.getDouble("MAmount")),
                "MDate", r.getString("MDate"), "Payable", String.valueOf(policy.getDouble("InstallmentAmount")),
                "Photo", picture(m.getString("Photo")), "Signature", picture(m.getString("Signature")), "Id", policy.getInt("Id"));
    }

    static String relationName(int id) throws JSONException {
        JSONArray relations = lookup("Relation");
        for (int i = 0; i < relations.length(); i++) {
            if (relations.getJSONObject(i).getInt("Id") == id) {
                return relations.getJSONObject(i).getString("Name");
            }
        }
        return "";
    }

    /** Every installment of a policy or loan: paid ones with their receive date, the rest due. */
    static String schedule(JSONObject record) throws JSONException {
        JSONArray out = new JSONArray();
        if (record == null) {
            return table(out);
        }
        JSONObject d = dated(record);
        JSONArray payments = record.getJSONArray("Payments");
        int shown = Math.min(total(record), record.getInt("Paid") + 12);
        for (int k = 1; k <= shown; k++) {
            JSONObject payment = null;
            for (int i = 0; i < payments.length(); i++) {
                if (payments.getJSONObject(i).getInt("Installment") == k) {
                    payment = payments.getJSONObject(i);
                }
            }
            boolean paid = k <= record.getInt("Paid");
            double late = payment == null ? 0 : payment.getDouble("LateFee");
            out.put(row("EMINO", k, "InstallmentDate", show(due(d, k)), "InstallmentAmount", installmentOf(record), "EMI", installmentOf(record),
                    "LATEFEES", late, "TotalAmount", installmentOf(record) + late, "STATUS", paid ? "Paid" : "Due", "EMISTATUS", paid ? "Paid" : "Due",
                    "RECEIVEDATE", payment == null ? "" : showIso(payment.getString("Date")),
                    "EMIPRINCIPAL", round(installmentOf(record) * 0.9), "EMIINTEREST", round(installmentOf(record) * 0.1),
                    "CURRENTBALANCE", round(installmentOf(record) * (total(record) - k))));
        }
        return table(out);
    }

    /** Interest a flexi loan has run up on its outstanding since its last payment (or its opening). */
    static double accrued(JSONObject loan, String receiveDate) throws JSONException {
        JSONArray payments = loan.getJSONArray("Payments");
        String from = payments.length() == 0 ? loan.getString("LoanDate") : payments.getJSONObject(payments.length() - 1).getString("Date");
        long days = Math.max(0, (date(receiveDate).getTime() - date(from).getTime()) / 86400000L);
        return round(loan.getDouble("Outstanding") * plan(loan.get("PlanId")).getDouble("Rate") / 100 * days / 365);
    }

    static String loans(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "GetMemberLoanList": {
                JSONArray out = new JSONArray();
                for (JSONObject loan : all("loans", "MemberId", q.get("MemberId"))) {
                    JSONObject r = loanRow(loan);
                    out.put(row("ID", loan.getInt("Id"), "PolicyCode", loan.getString("PolicyCode"), "PlanCode", r.getString("PlanCode"),
                            "Duration", r.getInt("PlanDuration"), "PolicyDurationName", "Month", "AcHolderName", member(loan.get("MemberId")).getString("MemberName"),
                            "PolicyDate", r.getString("OpeningDate"), "PrincipalAmount", r.getDouble("PrincipalAmount"),
                            "RecoveryAmount", r.getDouble("RecoveryAmount"), "EMI", r.getDouble("EMI")));
                }
                return table(out);
            }
            case "GetMemberLoanDetail": {
                JSONObject loan = find("loans", "Id", q.get("LoanId"));
                if (loan == null || !loan.get("MemberId").toString().equals(q.get("MemberId"))) {
                    return new JSONObject().put("Table", new JSONArray()).put("Table1", new JSONArray()).put("Table2", new JSONArray()).toString();
                }
                JSONObject m = member(loan.get("MemberId"));
                JSONObject e = employee(loan.get("EmployeeId"));
                JSONObject r = loanRow(loan);
                JSONObject p = plan(loan.get("PlanId"));
                JSONObject t = row("LoanCode", loan.getString("PolicyCode"), "LoanDate", r.getString("OpeningDate"), "BranchName", branchName(m.get("BranchId")),
                        "MemberCode", m.getString("MemberCode"), "MemberName", m.getString("MemberName"), "ContactNo", m.getString("ContactNo"),
                        "EmployeeCode", e == null ? "" : e.getString("EmployeeCode"), "EmployeeName", e == null ? "" : e.getString("EmployeeName"),
                        "DesignationName", e == null ? "" : e.getString("Designation"), "PlanCode", p.getString("PlanCode"), "PlanName", p.getString("PlanName"),
                        "NoOfEMI", loan.getInt("Emis"), "PlanDurationName", "Monthly", "FirstInstallmentDate", show(due(dated(loan), 1)),
                        "RateOfInterest", p.getDouble("Rate"), "PrincipalAmount", loan.getDouble("PrincipalAmount"), "InterestAmount", r.getDouble("InterestAmount"),
                        "RecoveryAmount", r.getDouble("RecoveryAmount"), "EMIAmount", r.getDouble("EMI"),
                        "Photo", picture(m.getString("Photo")), "Signature", picture(m.getString("Signature")));
                return new JSONObject().put("Table", new JSONArray().put(t))
                        .put("Table1", new JSONArray().put(row("Complete", loan.getInt("Paid"))))
                        .put("Table2", new JSONArray().put(row("Due", loan.getInt("Emis") - loan.getInt("Paid")))).toString();
            }
            case "GetLoanPaymentSchedule": return schedule(find("loans", "Id", q.get("LoanId")));
            case "GetLoanDetail": {
                JSONObject loan = find("loans", "PolicyCode", q.getOrDefault("PolicyCode", "").trim());
                return loan == null || loan.getBoolean("Type2") ? table() : table(loanRow(loan));
            }
            case "GetLoanWoEMIDetail": {
                JSONObject loan = find("loans", "PolicyCode", q.getOrDefault("PolicyCode", "").trim());
                return loan == null || !loan.getBoolean("Type2") ? table() : table(loanRow(loan));
            }
            case "GetLoanInstallmentWithoutEMIDetail": {
                JSONObject loan = find("loans", "Id", q.get("LoanId"));
                if (loan == null || !loan.getBoolean("Type2")) {
                    return table();
                }
                double submitted = 0;
                JSONArray payments = loan.getJSONArray("Payments");
                for (int i = 0; i < payments.length(); i++) {
                    submitted += payments.getJSONObject(i).getDouble("Amount");
                }
                return table(row("SubmittedAmount", round(submitted), "RemainingAmount", loan.getDouble("Outstanding"),
                        "InterestAmount", accrued(loan, q.getOrDefault("ReceiveDate", today()))));
            }
            case "SaveEmployeeLoanInstallmentWithoutEMI": {
                JSONObject loan = find("loans", "Id", q.get("PolicyId"));
                double amount = num(q, "ReceiveAmount");
                if (loan == null || !loan.getBoolean("Type2") || amount <= 0) {
                    return "{}";
                }
                String receiveDate = q.getOrDefault("ReceiveDate", today());
                double interest = accrued(loan, receiveDate);
                if (amount > loan.getDouble("Outstanding") + interest) {
                    return result(0, "Amount is more than the outstanding");
                }
                if ("3".equals(q.get("PayModeid"))) {
                    JSONObject account = find("savings", "SavingId", q.get("SavingId"));
                    if (account == null || account.getDouble("Balance") < amount) {
                        return result(0, "Insufficient balance in the saving account");
                    }
                    post(account, 0, amount, "Loan", loan.getString("PolicyCode") + " repayment");
                }
                loan.put("Outstanding", round(loan.getDouble("Outstanding") + interest - amount));
                loan.getJSONArray("Payments").put(row("Date", ISO.format(date(receiveDate)), "Amount", amount, "Interest", interest));
                return result(1, "\u20B9 " + amount + " received for " + loan.getString("PolicyCode"));
            }
            case "GetMemberName": {
                JSONObject m = find("members", "MemberCode", q.getOrDefault("MemberCode", "").trim());
                return m == null ? table() : table(row("Id", m.getInt("MemberId"), "Name", m.getString("MemberName")));
            }
            case "FillState": return table(lookup("State"));
            case "FillCity": {
                JSONArray out = new JSONArray();
                for (int i = 0; i < lookup("City").length(); i++) {
                    JSONObject city = lookup("City").getJSONObject(i);
                    if (city.get("StateId").toString().equals(q.get("StateId"))) {
                        out.put(row("Id", city.getInt("Id"), "Name", city.getString("Name")));
                    }
                }
                return table(out);
            }
            case "ApplyLoan": {
                double amount = num(q, "LoanAmount");
                if (amount <= 0 || q.getOrDefault("CustomerName", "").isEmpty() || !q.getOrDefault("CustomerMobileNo", "").matches("\\d{10}")) {
                    return array(row("MessageType", 0, "Message", "Please check the application details"));
                }
                int id = list("applications").length() + 1;
                list("applications").put(row("Id", id, "CustomerName", q.get("CustomerName"), "CustomerMobileNo", q.get("CustomerMobileNo"),
                        "AdharNo", q.getOrDefault("AdharNo", ""), "PanNo", q.getOrDefault("PanNo", ""), "StateId", q.getOrDefault("StateId", ""),
                        "CityId", q.getOrDefault("Cityid", ""), "Pincode", q.getOrDefault("Pincode", ""), "MemberId", q.getOrDefault("MemberId", "0"),
                        "LoanAmount", amount, "Date", today()));
                return array(row("MessageType", 1, "Message", "Loan application LA" + (1000 + id) + " submitted"));
            }
            default: return collections(name, q);
        }
    }

    static JSONObject virtualRow(JSONObject account) throws JSONException {
        JSONObject m = member(account.get("MemberId"));
        return row("CID", String.valueOf(m.getInt("MemberId")), "VirtualId", String.valueOf(account.getInt("SavingId")),
                "SavingAccountNo", account.getString("SavingAccountNo"), "MemberName", m.getString("MemberName"), "ContactNo", m.getString("ContactNo"),
                "Email", m.getString("Email"), "Address", m.getString("Address"), "PinCode", m.getString("PinCode"), "CityName", m.getString("CityName"),
                "beneficiary_name", m.getString("MemberName"), "VirtualAccountNo", account.getString("VirtualAccountNo"), "IfscCode", account.getString("IfscCode"));
    }

    static JSONArray income(Object memberId, String kind) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : all("income", "MemberId", memberId)) {
            if (row.getString("Kind").equals(kind)) {
                JSONObject from = member(row.get("FromMemberId"));
                out.put(row("TransactionDate", showIso(row.getString("Date")), "MemberCode", from.getString("MemberCode"), "MemberName", from.getString("MemberName"),
                        "Amount", row.getDouble("Amount"), "Level", row.getInt("Level"), "IncomeFrom", kind.equals("app") ? "App referral" : "Virtual account"));
            }
        }
        return out;
    }

    /** The members a member brought in, level by level down the introducer chain. */
    static void team(Object memberId, int level, JSONArray out) throws JSONException {
        JSONObject introducer = member(memberId);
        for (JSONObject m : all("members", "IntroducerId", memberId)) {
            out.put(row("MemberCode", m.getString("MemberCode"), "MemberName", m.getString("MemberName"), "RegistrationDate", showIso(m.getString("JoinDate")),
                    "INTROCODE", introducer.getString("MemberCode"), "INTRONAME", introducer.getString("MemberName"), "LevelId", level));
            team(m.get("MemberId"), level + 1, out);
        }
    }

    static boolean inRange(String iso, Map<String, String> q) {
        // the app sends "null" for a date not picked
        String from = q.getOrDefault("FDate", "").replace("null", "");
        String to = q.getOrDefault("Tdate", "").replace("null", "");
        Date day = date(iso);
        return (from.isEmpty() || !day.before(date(from))) && (to.isEmpty() || !day.after(date(to)));
    }

    static String collections(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "GetMemberSavingAccountDetails": {
                JSONObject account = saving(q.get("MemberId"));
                return account == null ? "[]" : array(row("SavingId", String.valueOf(account.getInt("SavingId")), "SavingAccountNo", account.getString("SavingAccountNo")));
            }
            case "GetMemberVirtualAccountDetails": {
                JSONObject account = find("savings", "SavingId", q.get("savingid"));
                return account == null ? "[]" : array(virtualRow(account));
            }
            case "AddVirtualBeneficiary": {
                JSONObject account = find("savings", "SavingId", q.get("SavingId"));
                String ifsc = q.getOrDefault("BenificiaryIfscCode", "");
                if (account == null || q.getOrDefault("BenificiaryAccountNo", "").isEmpty() || ifsc.length() != 11
                        || !q.getOrDefault("MobileNumber", "").matches("\\d{10}")) {
                    return array(row("Column1", 0, "Column2", "Please check the beneficiary details"));
                }
                list("beneficiaries").put(row("ID", nextId("beneficiaries", "ID"), "MemberId", account.getInt("MemberId"),
                        "Name", q.getOrDefault("AcHolderName", ""), "AccountNumber", q.get("BenificiaryAccountNo"), "Ifsc", ifsc.toUpperCase(Locale.US),
                        "BankName", q.getOrDefault("BankName", ""), "ContactNo", q.get("MobileNumber")));
                return array(row("Column1", 1, "Column2", "Beneficiary " + q.getOrDefault("AcHolderName", "") + " added"));
            }
            case "GetBeneficiaryInDropDown": {
                JSONArray out = new JSONArray();
                for (JSONObject b : all("beneficiaries", "MemberId", q.get("CID"))) {
                    out.put(row("ID", String.valueOf(b.getInt("ID")), "Name", b.getString("Name")));
                }
                return out.toString();
            }
            case "GetBeneficiaryDetailOnSelect": {
                JSONObject b = find("beneficiaries", "ID", q.get("BID"));
                return b == null ? "[]" : array(row("ACCOUNThOLDER", b.getString("Name"), "AccountNumber", b.getString("AccountNumber"),
                        "Ifsc", b.getString("Ifsc"), "BankName", b.getString("BankName"), "ContactNo", b.getString("ContactNo")));
            }
            case "AddFDTR": {
                JSONObject account = find("savings", "SavingId", q.get("SavingId"));
                JSONObject b = find("beneficiaries", "ID", q.get("BID"));
                double amount = num(q, "TransferAmount");
                if (account == null || b == null || b.getInt("MemberId") != account.getInt("MemberId") || amount <= 0) {
                    return array(row("MessageType", 0, "Message", "Invalid transfer details"));
                }
                if (account.getDouble("Balance") < amount) {
                    return array(row("MessageType", 0, "Message", "Insufficient balance"));
                }
                post(account, 0, amount, "Fund Transfer", q.getOrDefault("TransferType", "") + " to " + b.getString("Name") + " " + b.getString("AccountNumber"));
                return array(row("MessageType", 1, "Message", "\u20B9 " + amount + " sent to " + b.getString("Name")));
            }
            case "GetTransaction_st": {
                JSONObject account = saving(q.get("MemberId"));
                JSONArray out = new JSONArray();
                for (JSONObject t : account == null ? new ArrayList<JSONObject>() : all("transactions", "SavingId", account.get("SavingId"))) {
                    if (inRange(t.getString("Date"), q)) {
                        out.put(row("SavingTransactionId", String.valueOf(t.getInt("Id")), "TransactionDate", t.getString("Date"),
                                "Debit", String.valueOf(t.getDouble("Debit")), "Credit", String.valueOf(t.getDouble("Credit")),
                                "Narration", t.getString("Narration"), "Category", t.getString("Category")));
                    }
                }
                return table(out);
            }
            case "GetTransaction_mr": {
                JSONArray out = new JSONArray();
                for (JSONObject t : all("services", "MemberId", q.get("MemberId"))) {
                    if (inRange(t.getString("Date"), q)) {
                        out.put(row("TransactionDate", t.getString("Date"), "Category", t.getString("Category"), "Narration", t.getString("Narration"),
                                "Amount", String.valueOf(t.getDouble("Amount")), "BankrefID", t.getString("BankrefID"), "status", t.getString("status")));
                    }
                }
                return table(out);
            }
            case "GetAppReferralIncome": return table(income(q.get("MemberId"), "app"));
            case "GetVirtualReferralIncome": return table(income(q.get("MemberId"), "virtual"));
            case "GetMemberTeam": {
                JSONArray out = new JSONArray();
                if (member(q.get("MemberId")) != null) {
                    team(q.get("MemberId"), 1, out);
                }
                return table(out);
            }
            case "BSServiceName": {
                JSONArray out = new JSONArray();
                for (JSONObject b : all("billers", "service", q.getOrDefault("sn", "").toUpperCase(Locale.US))) {
                    out.put(row("BBPSCategoryId", b.getInt("BBPSCategoryId"), "BBPSCategoryName", b.getString("service"), "biiler_code", b.getString("biiler_code"),
                            "biller_name", b.getString("biller_name"), "fetchOption", "MANDATORY", "ispartpayment", "0",
                            "param1", b.getString("param1"), "param2", b.getString("param2"), "param3", b.getString("param3"), "param4", b.getString("param4")));
                }
                return out.toString();
            }
            case "GetBSFTcBIllF": {
                String[] given = {q.getOrDefault("p1", ""), q.getOrDefault("p2", ""), q.getOrDefault("p3", ""), q.getOrDefault("p4", "")};
                for (JSONObject bill : all("bills", "biiler_code", q.getOrDefault("bid", ""))) {
                    boolean match = true;
                    for (int i = 0; i < 4; i++) {
                        match &= bill.getJSONArray("params").getString(i).equalsIgnoreCase(given[i].trim());
                    }
                    if (match) {
                        return array(row("SCode", "1", "msg", "SUCCESS", "Amt", String.valueOf(bill.getDouble("Amt")), "HolderName", bill.getString("HolderName"),
                                "bdate", bill.getString("bdate"), "Ddate", bill.getString("Ddate"), "id", "F" + Math.abs(bill.toString().hashCode())));
                    }
                }
                return array(row("SCode", "0", "msg", "No bill found for these details"));
            }
            case "recharge.php": return recharge(q);
            default: return employeeCalls(name, q);
        }
    }

    /** The recharge provider: checks operator, number and amount, and records the recharge. */
    static String recharge(Map<String, String> q) throws JSONException {
        String mobile = q.getOrDefault("mobile", "");
        double amount = num(q, "amount");
        String operator = q.getOrDefault("opid", "");
        boolean known = db.getJSONArray("operators").toString().contains("\"" + operator + "\"");
        String message;
        int code;
        if (!known) {
            code = 102;
            message = "Invalid operator";
        } else if (!mobile.matches("\\d{10,11}")) {
            code = 103;
            message = "Invalid number";
        } else if (amount < 10) {
            code = 104;
            message = "Invalid amount";
        } else {
            code = 200;
            message = "Recharge of \u20B9 " + amount + " to " + mobile + " successful";
            JSONObject m = find("members", "ContactNo", mobile);
            list("services").put(row("Id", list("services").length() + 1, "MemberId", m == null ? 0 : m.getInt("MemberId"), "Date", today(),
                    "Category", "Recharge", "Narration", "Recharge " + mobile + " (" + operator + ")", "Amount", amount,
                    "BankrefID", "R" + q.getOrDefault("urid", ""), "status", "Success"));
        }
        return new JSONObject().put("data", row("error_code", code, "resText", message)).toString();
    }

    /** A one-page PDF that holds these lines, served under /TempPdf/. */
    static String pdf(String name, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replace("\u20B9", "Rs.")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        files.put(name, out.toString().getBytes(StandardCharsets.ISO_8859_1));
        return name;
    }

    static double collectedOn(Object employeeId, String day) throws JSONException {
        double total = 0;
        for (JSONObject c : all("collections", "EmployeeId", employeeId)) {
            if (c.getString("Date").equals(day)) {
                total += c.getDouble("Amount");
            }
        }
        return total;
    }

    static String employeeCalls(String name, Map<String, String> q) throws JSONException {
        switch (name) {
            case "SearchPolicyListByName":
            case "SearchLoanListName": {
                String search = q.getOrDefault("Search", "").toLowerCase(Locale.US);
                int type = (int) num(q, "PolicyTypeId");
                JSONArray out = new JSONArray();
                boolean loans = name.equals("SearchLoanListName");
                for (JSONObject record : all(loans ? "loans" : "policies", null, null)) {
                    JSONObject m = member(record.get("MemberId"));
                    int planType = loans ? 6 : record.getInt("PlanTypeId");
                    boolean typeMatches = loans || planType != 1 && (type == 0 || planType == type);
                    if (typeMatches && !search.isEmpty() && m.getString("MemberName").toLowerCase(Locale.US).contains(search)) {
                        out.put(row("PolicyCode", record.getString("PolicyCode"), "PlanTypeId", String.valueOf(planType), "MemberCode", m.getString("MemberCode"),
                                "MemberName", m.getString("MemberName"), "FatherName", m.getString("FatherName")));
                    }
                }
                return table(out);
            }
            case "GetPolicyInstallmentReceipt": {
                String receipt = q.getOrDefault("ReceiptNo", "");
                for (String kind : new String[]{"policies", "loans"}) {
                    for (JSONObject record : all(kind, null, null)) {
                        JSONArray payments = record.getJSONArray("Payments");
                        List<String> lines = new ArrayList<>();
                        double paid = 0;
                        for (int i = 0; i < payments.length(); i++) {
                            JSONObject p = payments.getJSONObject(i);
                            if (receipt.equals(p.optString("Receipt"))) {
                                paid += p.getDouble("Payable");
                                lines.add("Installment " + p.getInt("Installment") + "  " + showIso(p.getString("Date")) + "  Rs. " + p.getDouble("Amount")
                                        + (p.getDouble("LateFee") > 0 ? "  late fee Rs. " + p.getDouble("LateFee") : ""));
                            }
                        }
                        if (!lines.isEmpty()) {
                            JSONObject m = member(record.get("MemberId"));
                            lines.add(0, db.getJSONObject("company").getString("Name") + " - Receipt " + receipt);
                            lines.add(1, record.getString("PolicyCode") + "  " + m.getString("MemberCode") + "  " + m.getString("MemberName"));
                            lines.add("Paid Rs. " + round(paid));
                            return table(row("Column1", pdf(receipt + ".pdf", lines)));
                        }
                    }
                }
                return table();
            }
            case "EmployeeCollectionVerify": {
                JSONObject e = employee(q.get("EmployeeId"));
                return e == null ? table() : table(row("remaining", round(e.getDouble("DailyLimit") - collectedOn(e.get("EmployeeId"), q.getOrDefault("CollectionDate", today())))));
            }
            case "AddToEmployeeCollection": {
                JSONObject e = employee(q.get("EmployeeId"));
                JSONObject record = policyOrLoan(q.get("PolicyId"));
                if (e == null || record == null || num(q, "CollectionAmount") <= 0) {
                    return table(row("error", "Invalid collection"));
                }
                list("collections").put(row("EmployeeId", e.getInt("EmployeeId"), "Date", q.getOrDefault("CollectionDate", today()),
                        "PolicyId", (int) num(q, "PolicyId"), "PolicyType", (int) num(q, "PolicyType"), "Amount", num(q, "CollectionAmount"),
                        "Lines", record.getString("PolicyCode") + ": " + num(q, "CollectionAmount")));
                return table(row("result", 1));
            }
            case "GetSavingAccountDetailByEmployee": {
                JSONObject account = find("savings", "SavingId", q.get("SavingId"));
                if (account == null) {
                    return new JSONObject().put("Table", new JSONArray()).put("Table1", new JSONArray()).toString();
                }
                JSONObject m = member(account.get("MemberId"));
                return new JSONObject().put("Table", new JSONArray().put(row("AccountBalance", account.getDouble("Balance"))))
                        .put("Table1", new JSONArray().put(row("MemberId", String.valueOf(m.getInt("MemberId")), "MemberName", m.getString("MemberName"),
                                "ContactNo", m.getString("ContactNo"), "Photo", image(m.getString("Photo")), "Signature", image(m.getString("Signature"))))).toString();
            }
            case "SavingAccountDeposit": {
                JSONObject account = find("savings", "SavingId", q.get("SavingId"));
                double amount = num(q, "Amount");
                if (account == null || amount <= 0) {
                    return "{}";
                }
                post(account, amount, 0, "Deposit", "Cash deposit " + q.getOrDefault("Remark", "").trim());
                // booked on the transaction date sent
                String day = ISO.format(date(q.getOrDefault("TransactionDate", today())));
                list("transactions").getJSONObject(list("transactions").length() - 1).put("Date", day);
                JSONObject e = find("employees", "EmployeeCode", q.getOrDefault("EmployeeCode", ""));
                if (e != null) {
                    list("collections").put(row("EmployeeId", e.getInt("EmployeeId"), "Date", day, "PolicyType", 0, "Amount", amount,
                            "Lines", account.getString("SavingAccountNo") + " deposit: " + amount));
                }
                return result(1, "\u20B9 " + amount + " deposited to " + account.getString("SavingAccountNo"));
            }
            case "GetMobileRdList": {
                JSONObject e = employee(q.get("EmployeeId"));
                String day = ISO.format(date(q.getOrDefault("date", today())));
                int type = (int) num(q, "PolicyType");
                List<String> lines = new ArrayList<>();
                double total = 0;
                for (JSONObject c : e == null ? new ArrayList<JSONObject>() : all("collections", "EmployeeId", e.get("EmployeeId"))) {
                    if (c.getString("Date").equals(day) && c.optInt("PolicyType") == type) {
                        lines.add(c.getString("Lines"));
                        total += c.getDouble("Amount");
                    }
                }
                if (lines.isEmpty()) {
                    return "";
                }
                lines.add(0, "Collection report " + e.getString("EmployeeCode") + " " + e.getString("EmployeeName") + " " + showIso(day));
                lines.add("Total Rs. " + round(total));
                return table(row("Column1", pdf(e.getString("EmployeeCode") + "_" + type + "_" + day + ".pdf", lines)));
            }
            case "SubmitEmployeeCollection": {
                JSONObject e = employee(q.get("EmployeeId"));
                double amount = num(q, "Amount");
                if (e == null || amount <= 0) {
                    return result(0, "Enter a valid amount");
                }
                list("submissions").put(row("Id", list("submissions").length() + 1, "EmployeeId", e.getInt("EmployeeId"),
                        "SubmitDate", q.getOrDefault("SubmitDate", today()), "Amount", amount, "IsVerified", 0));
                return result(1, "Collection of \u20B9 " + amount + " submitted");
            }
            case "GetEmployeeCollectionReport": {
                JSONArray out = new JSONArray();
                for (JSONObject s : all("submissions", "EmployeeId", q.get("EmployeeId"))) {
                    out.put(row("Id", s.getInt("Id"), "SubmitDate", showIso(s.getString("SubmitDate")), "Amount", s.getDouble("Amount"), "IsVerified", s.getInt("IsVerified")));
                }
                return table(out);
            }
            default: return "{}";
        }
    }
}
