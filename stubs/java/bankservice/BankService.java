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
            default: return "{}";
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
                .put("AadharNo", aadhaar).put("PanImage", q.get("panImage")).put("AadharImage", q.get("aadharImage")).put("IsKYCDone", 1);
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
}
