// Stand-in for the shop's REST API (https and http www.shop.example/api/..., and the Ice Monkey list
// at api.partner.example/deals/im/): catalogue, accounts, cards, checkout, orders and returns,
// newsletter, social connections and contact. Every answer is computed from the in-memory state
// and the request; the catalogue, promo codes, tax rates and the seeded account come from
// catalogue.txt. Refusals are <error>text</error> (HTTP 200) or an <action> with success 0, as the
// app's parsers and processor read them.
package shopserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Shop {

    /** A refusal, answered as <error>message</error>. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** No such page: HTTP 404. */
    static final class NotFound extends RuntimeException {
    }

    static final String BASE = "http://www.shop.example";
    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** An order ships this long after it was placed; a return is approved this long after it was asked for. */
    static final long SHIPS_AFTER = 5 * MINUTE, RETURN_APPROVED_AFTER = 2 * MINUTE;
    /** A newsletter subscription counts as confirmed (the e-mail link followed) after this long. */
    static final long NEWSLETTER_CONFIRMED_AFTER = MINUTE;
    static final int PAGE_SIZE = 10;
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    static final String[] STATUSES = {"all", "open", "shipped", "returned"};

    /** One "[kind id]" record of catalogue.txt. */
    static final class Rec {
        final String kind, id;
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        Rec(String kind, String id) {
            this.kind = kind;
            this.id = id;
        }

        String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        long cents(String key) {
            return fields.containsKey(key) ? Math.round(Double.parseDouble(fields.get(key)) * 100) : 0;
        }
    }

    static final class Group {
        Rec rec;
        String site;
        long span;
        final List<Deal> deals = new ArrayList<Deal>();
    }

    static final class Deal {
        Rec rec;
        Group group;
        long price, retail, shipping, span;
        int stock;
    }

    /** The profile fields, in the order of the app's <account>. */
    static final String[] PROFILE = {"email", "firstName", "lastName", "isMale", "address1", "address2", "phone",
        "zipcode", "city", "state", "birthday"};

    static final class User {
        int id;
        String password;
        final Map<String, String> profile = new HashMap<String, String>();
        long created, lastSession, newsletterSince;
        String newsletter = "not subscribed";
        final List<Card> cards = new ArrayList<Card>();
        final List<Order> orders = new ArrayList<Order>();
    }

    static final class Card {
        int id, addressId;
        String type, number, month, year;
        /** The billing address, as the app's <address> of a card. */
        final Map<String, String> address = new LinkedHashMap<String, String>();
    }

    static final class Line {
        Deal deal;
        String option = "";
        int quantity;
        long subtotal, shipping, discount, tax;

        long total() {
            return subtotal + shipping - discount + tax;
        }
    }

    static final class Order {
        int id;
        String transaction, paidWith;
        /** name, line1, line2, state, city, zipcode, country, phone, mobile_phone */
        Map<String, String> address;
        Line line;
        long placed;
        Ret ret;
    }

    static final class Ret {
        int id, quantity, reason;
        String type, message;
        Order order;
        long created;
    }

    private final Providers providers;
    private final long t0 = now();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Deal> deals = new LinkedHashMap<String, Deal>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Rec> promos = new HashMap<String, Rec>();
    private Rec taxes = new Rec("tax", "");
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    /** "provider:user name" of a provider user -> the shop user it is connected to. */
    private final Map<String, User> social = new HashMap<String, User>();
    private final Map<Integer, Ret> returns = new HashMap<Integer, Ret>();
    private final List<String> messages = new ArrayList<String>();
    private final List<String> passwordResets = new ArrayList<String>();
    private int nextUser = 1, nextCard = 5001, nextOrder = 10000001, nextReturn = 12001, nextCart = 7001;
    private int nextTransaction = 300001;

    Shop(Providers providers) throws Exception {
        this.providers = providers;
        List<Rec> recs = new ArrayList<Rec>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ShopServer.resource("/shopserver/catalogue.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) {
                    String[] head = line.substring(1, line.length() - 1).split(" ", 2);
                    recs.add(new Rec(head[0], head[1]));
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    int eq = line.indexOf('=');
                    recs.get(recs.size() - 1).fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
        for (Rec rec : recs) {
            if (rec.kind.equals("deal")) {
                Deal d = new Deal();
                d.rec = rec;
                d.price = rec.cents("price");
                d.retail = rec.cents("retail");
                d.shipping = rec.cents("shipping");
                d.stock = Integer.parseInt(rec.get("stock"));
                d.span = Long.parseLong(rec.get("hours").isEmpty() ? "0" : rec.get("hours")) * HOUR;
                deals.put(rec.id, d);
            } else if (rec.kind.equals("heist") || rec.kind.equals("icemonkey")) {
                Group g = new Group();
                g.rec = rec;
                g.site = rec.kind.equals("heist") ? "heists" : "icemonkey";
                g.span = Long.parseLong(rec.get("hours")) * HOUR;
                groups.put(rec.id, g);
            } else if (rec.kind.equals("promo")) {
                promos.put(rec.id, rec);
            } else if (rec.kind.equals("tax")) {
                taxes = rec;
            }
        }
        for (Group g : groups.values()) {
            for (String id : g.rec.get("deals").split("\\|")) {
                Deal d = deals.get(id.trim());
                d.group = g;
                g.deals.add(d);
            }
        }
        seed(recs);
    }

    /** The seeded account, its card and its past orders, made through the same code as requests. */
    private void seed(List<Rec> recs) {
        for (Rec rec : recs) {
            User u = rec.kind.matches("card|order") ? users.get(Integer.valueOf(rec.id)) : null;
            if (rec.kind.equals("user")) {
                u = newUser(Integer.parseInt(rec.id), rec.get("email"), rec.get("password"), rec.get("firstName"),
                        rec.get("lastName"));
                for (String key : PROFILE) {
                    u.profile.put(key, rec.get(key));
                }
                u.newsletter = rec.get("newsletter");
                nextUser = Math.max(nextUser, u.id + 1);
            } else if (rec.kind.equals("card")) {
                addCard(u, rec.fields);
            } else if (rec.kind.equals("order")) {
                Line line = line(rec.get("deal"), rec.get("quantity"), rec.fields.get("option"));
                long when = now() - Long.parseLong(rec.get("days")) * DAY;
                Card c = u.cards.get(0);
                price(java.util.Collections.singletonList(line), u.profile.get("state"), null);
                Order o = place(u, line, c.type + " " + c.number, address(u.profile.get("firstName") + " "
                        + u.profile.get("lastName"), u.profile.get("address1"), u.profile.get("city"), u.profile.get("state"),
                        u.profile.get("zipcode"), u.profile.get("phone")), when);
                nextTransaction++;
                if (rec.fields.containsKey("returned")) {
                    newReturn(o, line.quantity, Integer.parseInt(rec.get("returned")), "Refund", "", when + DAY);
                }
            }
        }
    }

    synchronized Xml handle(ShopServer.Req r) {
        String p = r.path;
        String[] s = p.split("/");
        boolean post = "POST".equals(r.method);
        if (p.equals("/deals/im")) {
            return group(groups.get("950"));
        } else if (p.equals("/api/deals")) {
            Xml x = new Xml("deals");
            for (Deal d : deals.values()) {
                if (d.group == null) {
                    x.add(deal(d, false));
                }
            }
            return x;
        } else if (p.startsWith("/api/deals/") && s.length == 4) {
            Deal d = deals.get(s[3]);
            if (d == null) {
                throw new Fail("This deal is no longer available");
            }
            return deal(d, true);
        } else if (p.equals("/api/heists")) {
            return heists();
        } else if (p.startsWith("/api/heists/") && s.length == 4) {
            Group g = groups.get(s[3]);
            if (g == null || !g.site.equals("heists")) {
                throw new Fail("This heist is over");
            }
            return group(g);
        } else if (p.equals("/api/login")) {
            return login(r);
        } else if (p.equals("/api/login/twitter") || p.equals("/api/login/facebook")) {
            return socialLogin(r, p.endsWith("twitter") ? Providers.TWITTER : Providers.FACEBOOK);
        } else if (p.equals("/api/register")) {
            return register(r);
        } else if (p.equals("/api/forgotpassword")) {
            return forgotPassword(r.get("email"));
        } else if (p.equals("/api/contactus")) {
            return contact(r);
        } else if (p.startsWith("/api/discounts/") && s.length == 4) {
            auth(r);
            Rec promo = promo(s[3]);
            return new Xml("discount").add("is_archived", 0).add("percentage", promo.cents("percentage") / 100.0)
                    .add("amount", money(promo.cents("amount"))).add("free_shipping", flag(promo, "free_shipping"))
                    .add("apply_to_shipping", flag(promo, "apply_to_shipping"));
        } else if (p.equals("/api/cart/pricing")) {
            return cart(r, auth(r));
        } else if (p.equals("/api/order")) {
            return order(r, auth(r));
        } else if (p.equals("/api/returns") && post) {
            return newReturn(r, auth(r));
        } else if (p.startsWith("/api/returns/") && s.length == 4) {
            return returnMessage(auth(r), s[3]);
        } else if (p.equals("/api/creditcards")) {
            User u = auth(r);
            if (post) {
                return card(addCard(u, r.params));
            }
            Xml x = new Xml("cards");
            for (Card c : u.cards) {
                x.add(card(c));
            }
            return x;
        } else if (p.matches("/api/creditcards/\\d+/remove")) {
            return removeCard(auth(r), Integer.parseInt(s[3]));
        } else if (p.equals("/api/account")) {
            return account(auth(r));
        } else if (p.equals("/api/account/update")) {
            User u = auth(r);
            return r.params.containsKey("oldpassword") ? changePassword(r, u) : updateProfile(r, u);
        } else if (p.equals("/api/account/orders")) {
            return orders(r, auth(r));
        } else if (p.equals("/api/account/subscription")) {
            return subscription(auth(r));
        } else if (p.equals("/api/account/subscribe")) {
            User u = auth(r);
            if (!"subscribed".equals(newsletter(u))) {
                u.newsletter = "pending";
                u.newsletterSince = now();
            }
            return new Xml("action").add("success", 1);
        } else if (p.equals("/api/account/unsubscribe")) {
            User u = auth(r);
            u.newsletter = "not subscribed";
            return subscription(u);
        } else if (p.equals("/api/account/connections")) {
            return connections(auth(r));
        } else if (p.matches("/api/account/connections/[12]/disconnect")) {
            return disconnect(auth(r), Integer.parseInt(s[4]));
        }
        throw new NotFound();
    }

    // ---- catalogue

    private Xml deal(Deal d, boolean details) {
        Rec f = d.rec;
        Xml x = new Xml("deal").a("id", f.id);
        x.add("title").a("short", f.get("short")).t(f.get("title"));
        String[] category = f.get("category").split(" ", 2);
        x.add("category").a("id", category[0]).t(category[1]);
        x.add("price", money(d.price)).add("retailPrice", money(d.retail));
        x.add("discount").a("percentage", percentOff(d)).t(money(d.retail - d.price));
        x.add("soldout", d.stock > 0 ? 0 : 1);
        x.add(d.group != null ? timer(d.group.span) : timer(d.span));
        x.add(images(f.id));
        if (details) {
            x.add("description", f.get("description"));
            Xml features = x.add("features");
            for (String feature : list(f.get("features"))) {
                features.add("feature", feature);
            }
            x.add("condition", f.get("condition")).add("packaging", f.get("packaging"))
                    .add("warranty", f.get("warranty")).add("brand", f.get("brand")).add("model", f.get("model"));
            Xml included = x.add("whatyouget");
            for (String item : list(f.get("included"))) {
                included.add("included", item);
            }
            x.add("active", d.stock > 0 ? 1 : 0);
            Xml options = x.add("options");
            for (String option : list(f.get("options"))) {
                String[] o = option.split(" ", 2);
                options.add("option").a("id", o[0]).t(o[1]);
            }
            x.add("max_quantity", Math.max(0, Math.min(d.stock, Integer.parseInt(f.get("max")))));
        }
        return x;
    }

    private Xml heists() {
        Xml x = new Xml("heists");
        for (Group g : groups.values()) {
            if (g.site.equals("heists")) {
                int most = 0;
                for (Deal d : g.deals) {
                    most = Math.max(most, percentOff(d));
                }
                x.add("heist").a("id", g.rec.id).add(new Xml("title").a("short", g.rec.get("short")).t(g.rec.get("title")))
                        .add("description", g.rec.get("description")).add("max_discount", most)
                        .add(timer(g.span)).add(images(g.rec.id));
            }
        }
        return x;
    }

    /** A heist or the Ice Monkey list, in the form the app reads for its deals. */
    private Xml group(Group g) {
        Xml x = new Xml("heist").a("id", g.rec.id).add(timer(g.span));
        Xml list = x.add("deals");
        for (Deal d : g.deals) {
            list.add(deal(d, false));
        }
        return x;
    }

    /** The timer of a span that starts over whenever it runs out (counted from the server's start). */
    private Xml timer(long span) {
        long now = now();
        long left = span - (now - t0) % span;
        long sec = left / 1000;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new Xml("timer").a("daysLeft", sec / 86400).a("hoursLeft", sec % 86400 / 3600)
                .a("minutesLeft", sec % 3600 / 60).a("secondsLeft", sec % 60)
                .add("start", day.format(now + left - span)).add("end", day.format(now + left));
    }

    private static Xml images(String id) {
        String src = BASE + "/img/" + id + ".png";
        Xml x = new Xml("images");
        Xml image = x.add("image").a("isMain", 1).a("src", src);
        for (String size : new String[] {"icon", "thumb", "medium", "large"}) {
            image.add("preview").a("size", size).a("src", src + "?size=" + size);
        }
        return x;
    }

    private static int percentOff(Deal d) {
        return (int) Math.round(100.0 * (d.retail - d.price) / d.retail);
    }

    // ---- accounts

    private User newUser(int id, String email, String password, String first, String last) {
        User u = new User();
        u.id = id;
        u.password = password;
        for (String key : PROFILE) {
            u.profile.put(key, "");
        }
        u.profile.put("email", email);
        u.profile.put("firstName", first);
        u.profile.put("lastName", last);
        u.created = now();
        users.put(id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.profile.get("email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user of the request's authtoken and userid, or a refusal. */
    private User auth(ShopServer.Req r) {
        User u = session(r);
        if (u == null) {
            throw new Fail("Your session has expired. Please sign in again.");
        }
        return u;
    }

    private User session(ShopServer.Req r) {
        User u = sessions.get(r.get("authtoken"));
        return u != null && String.valueOf(u.id).equals(r.get("userid")) ? u : null;
    }

    /** A new session: the answer of a successful login or registration. */
    private Xml signedIn(User u) {
        String token = new java.math.BigInteger(128, random).toString(16);
        sessions.put(token, u);
        u.lastSession = now();
        Xml x = new Xml("action").add("success", 1);
        x.add("user").a("id", u.id).add("email", u.profile.get("email"));
        return x.add("authtoken", token);
    }

    private static Xml refused(String message) {
        return new Xml("action").add("success", 0).add("message", message);
    }

    private Xml login(ShopServer.Req r) {
        User u = byEmail(r.get("email"));
        if (u == null) {
            return refused("No account uses this e-mail address");
        }
        if (!u.password.equals(r.get("password"))) {
            return refused("Wrong e-mail or password").a("wrongpassword", 1);
        }
        return signedIn(u);
    }

    private Xml socialLogin(ShopServer.Req r, int provider) {
        String name = provider == Providers.TWITTER ? "Twitter" : "Facebook";
        String[] who = providers.identity(r.get("token"));
        if (who == null || Integer.parseInt(who[0]) != provider
                || (r.params.containsKey("secret") && !who[2].equals(r.get("secret")))) {
            return refused(name + " did not grant access");
        }
        String key = provider + ":" + who[1];
        User linked = social.get(key);
        User u;
        if (!r.get("authtoken").isEmpty()) {
            u = session(r);
            if (u == null) {
                return refused("Your session has expired. Please sign in again.");
            } else if (linked != null && linked != u) {
                return refused("This " + name + " account is connected to another user");
            }
        } else if (linked != null) {
            u = linked;
        } else if (!r.get("email").isEmpty()) {
            u = byEmail(r.get("email"));
            if (u != null && !u.password.equals(r.get("password"))) {
                return refused("Wrong e-mail or password").a("wrongpassword", 1);
            } else if (u == null) {
                List<String[]> errors = checkAccount(r.get("email"), r.get("password"), who[1], name);
                if (!errors.isEmpty()) {
                    return refused(errors.get(0)[1]);
                }
                u = newUser(nextUser++, r.get("email"), r.get("password"), who[1], name);
            }
        } else {
            return new Xml("action").add(new Xml("success").a("emailneeded", 1).t(0))
                    .add("message", "Enter an e-mail address and a password for your Steals account");
        }
        social.put(key, u);
        return signedIn(u);
    }

    /** The failed fields of a new account: {field, error}. */
    private List<String[]> checkAccount(String email, String password, String first, String last) {
        List<String[]> errors = new ArrayList<String[]>();
        if (email.isEmpty()) {
            errors.add(new String[] {"email", "Please enter your e-mail address"});
        } else if (!email.matches(EMAIL)) {
            errors.add(new String[] {"email", "This e-mail address is not valid"});
        } else if (byEmail(email) != null) {
            errors.add(new String[] {"email", "exists"});
        }
        if (password.length() < 6) {
            errors.add(new String[] {"password", "The password must have at least 6 characters"});
        }
        if (first.isEmpty()) {
            errors.add(new String[] {"firstName", "Please enter your first name"});
        }
        if (last.isEmpty()) {
            errors.add(new String[] {"lastName", "Please enter your last name"});
        }
        return errors;
    }

    private Xml register(ShopServer.Req r) {
        List<String[]> errors = checkAccount(r.get("email"), r.get("password"), r.get("firstName"), r.get("lastName"));
        if (errors.isEmpty()) {
            return signedIn(newUser(nextUser++, r.get("email"), r.get("password"), r.get("firstName"), r.get("lastName")));
        }
        Xml x = refused("Please correct the marked fields");
        Xml fields = x.add("input_validation");
        for (String field : new String[] {"email", "password", "firstName", "lastName"}) {
            Xml f = fields.add("field").a("name", field);
            String error = null;
            for (String[] e : errors) {
                error = e[0].equals(field) ? e[1] : error;
            }
            f.add("success", error == null ? 1 : 0);
            if (error != null) {
                f.add("error", error);
            }
        }
        return x;
    }

    private Xml account(User u) {
        Xml x = new Xml("account");
        for (String key : PROFILE) {
            x.add(key, key.equals("isMale") ? "1".equals(u.profile.get(key)) ? 1 : 0 : u.profile.get(key));
        }
        return x.add("created", u.created).add("last_session", u.lastSession);
    }

    private Xml updateProfile(ShopServer.Req r, User u) {
        String email = r.get("email");
        User other = byEmail(email);
        if (r.get("firstName").isEmpty() || r.get("lastName").isEmpty()) {
            return refused("Please enter your first and last name");
        } else if (!email.matches(EMAIL)) {
            return refused("This e-mail address is not valid");
        } else if (other != null && other != u) {
            return refused("Another account uses this e-mail address");
        } else if (!r.get("birthday").isEmpty() && !isDate(r.get("birthday"))) {
            return refused("The birthday must be written MM/dd/yyyy");
        }
        for (String key : new String[] {"firstName", "lastName", "email", "birthday", "isMale"}) {
            if (r.params.containsKey(key)) {
                u.profile.put(key, r.get(key));
            }
        }
        return new Xml("action").add("success", 1).add("message", "Your details were saved").add(account(u));
    }

    private Xml changePassword(ShopServer.Req r, User u) {
        String password = r.get("password");
        if (!u.password.equals(r.get("oldpassword"))) {
            return refused("The current password is wrong");
        } else if (!password.equals(r.get("confirmpassword"))) {
            return refused("The new passwords do not match");
        } else if (password.length() < 6) {
            return refused("The new password must have at least 6 characters");
        }
        u.password = password;
        return new Xml("action").add("success", 1).add("message", "Your password was changed").add(account(u));
    }

    private Xml forgotPassword(String email) {
        User u = byEmail(email);
        if (u == null) {
            return refused("No account uses this e-mail address");
        }
        // No e-mail is sent, although the answer says it was: the address is only added to
        // passwordResets.
        passwordResets.add(u.profile.get("email"));
        return new Xml("action").add("success", 1)
                .add("message", "We sent the instructions to reset your password to " + u.profile.get("email"));
    }

    private String newsletter(User u) {
        if ("pending".equals(u.newsletter)
                && now() - u.newsletterSince >= NEWSLETTER_CONFIRMED_AFTER) {
            u.newsletter = "subscribed";
        }
        return u.newsletter;
    }

    private Xml subscription(User u) {
        String status = newsletter(u);
        return new Xml("subscription").add("subscribed", "subscribed".equals(status) ? 1 : 0).add("status", status);
    }

    private Xml connections(User u) {
        Xml x = new Xml("connections");
        for (Map.Entry<String, User> e : social.entrySet()) {
            if (e.getValue() == u) {
                String provider = e.getKey().substring(0, 1);
                x.add("connection").add("provider").a("id", provider).t(provider.equals("1") ? "facebook" : "twitter");
            }
        }
        return x;
    }

    private Xml disconnect(User u, int provider) {
        String name = provider == Providers.TWITTER ? "Twitter" : "Facebook";
        if (!social.entrySet().removeIf(e -> e.getValue() == u && e.getKey().startsWith(provider + ":"))) {
            throw new Fail("Your account is not connected to " + name);
        }
        return new Xml("action").add("success", 1).add("message", "Disconnected from " + name).add(connections(u));
    }

    private Xml contact(ShopServer.Req r) {
        User u = session(r);
        if (r.get("name").isEmpty() || r.get("body").isEmpty()) {
            return refused("Please enter your name and your message");
        } else if (!r.get("contactemail").matches(EMAIL)) {
            return refused("Please enter a valid e-mail address");
        } else if (!r.get("orderhistory").isEmpty() && (u == null || findOrder(u, r.get("orderhistory")) == null)) {
            return refused("That order was not found");
        }
        // The message is only kept in memory and counted; nothing forwards or answers it.
        messages.add(r.params.toString());
        return new Xml("action").add("success", 1).add("message", "Thank you, " + r.get("name")
                + ". We received your message (number " + messages.size() + ") and will answer soon.");
    }

    // ---- cards

    private Card addCard(User u, Map<String, String> f) {
        String number = val(f, "number"), month = val(f, "month"), year = val(f, "year");
        String type = checkCard(number, month, year, val(f, "ccv"));
        Card c = new Card();
        for (String key : new String[] {"firstname", "lastname", "line1", "line2", "state", "city", "zipcode", "phone"}) {
            if (val(f, key).isEmpty() && !key.matches("line2|phone")) {
                throw new Fail("Please enter the card holder's name and billing address");
            }
            c.address.put(key.replace("name", "_name"), val(f, key));
        }
        c.id = nextCard++;
        c.addressId = nextCard++;
        c.type = type;
        c.number = number.substring(number.length() - 4);
        c.month = String.format(Locale.US, "%02d", Integer.parseInt(month));
        c.year = year.substring(year.length() - 2);
        u.cards.add(c);
        return c;
    }

    /** The card's type; refuses a card whose number, expiry or security code is not valid. */
    private static String checkCard(String number, String month, String year, String ccv) {
        String type = number.matches("4\\d{12}(\\d{3})?") ? "VISA" : number.matches("3[47]\\d{13}") ? "AMEX"
                : number.matches("5[1-5]\\d{14}") ? "MASTERCARD" : number.matches("6(011|5\\d\\d)\\d{12}") ? "DISCOVER" : "";
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        if (type.isEmpty() || sum % 10 != 0) {
            throw new Fail("The card number is not valid");
        }
        checkExpiry(month, year);
        if (!ccv.matches(type.equals("AMEX") ? "\\d{4}" : "\\d{3}")) {
            throw new Fail("The security code is not valid");
        }
        return type;
    }

    private static void checkExpiry(String month, String year) {
        if (!month.matches("\\d{1,2}") || !year.matches("\\d\\d|\\d{4}") || Integer.parseInt(month) < 1
                || Integer.parseInt(month) > 12) {
            throw new Fail("The expiration date is not valid");
        }
        Calendar now = Calendar.getInstance();
        int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        if (y * 12 + Integer.parseInt(month) < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            throw new Fail("The card has expired");
        }
    }

    private static Xml card(Card c) {
        Xml x = new Xml("card").a("id", c.id).add("name", c.address.get("first_name") + " " + c.address.get("last_name"))
                .add("type", c.type).add("lastdigits", c.number);
        x.add("expiration_date").add("month", c.month).add("year", c.year);
        Xml address = x.add("address").a("id", c.addressId);
        for (Map.Entry<String, String> e : c.address.entrySet()) {
            address.add(e.getKey(), e.getValue());
        }
        address.add("country", "United States").add("mobile_phone", "");
        return x;
    }

    private Xml removeCard(User u, int id) {
        for (Card c : u.cards) {
            if (c.id == id) {
                u.cards.remove(c);
                return new Xml("action").add("success", 1).add("message", "The card ending in " + c.number + " was removed");
            }
        }
        throw new Fail("This card was not found");
    }

    // ---- checkout

    private Rec promo(String code) {
        Rec promo = promos.get(code.trim().toUpperCase(Locale.US));
        if (promo == null) {
            throw new Fail("Invalid promo code");
        } else if (flag(promo, "archived") == 1) {
            throw new Fail("This promo code has expired");
        }
        return promo;
    }

    private Line line(String id, String quantity, String option) {
        Deal d = deals.get(id);
        if (d == null) {
            throw new Fail("A deal in your cart is no longer available");
        }
        Line line = new Line();
        line.deal = d;
        line.quantity = quantity.matches("\\d{1,4}") ? Integer.parseInt(quantity) : 0;
        String title = d.rec.get("short");
        if (d.stock <= 0) {
            throw new Fail(title + " is sold out");
        } else if (line.quantity < 1 || line.quantity > Integer.parseInt(d.rec.get("max"))) {
            throw new Fail("You can buy 1 to " + d.rec.get("max") + " of " + title);
        } else if (line.quantity > d.stock) {
            throw new Fail("Only " + d.stock + " left of " + title);
        }
        for (String o : list(d.rec.get("options"))) {
            line.option = o.startsWith(option + " ") ? o.substring(o.indexOf(' ') + 1) : line.option;
        }
        if (line.option.isEmpty() != list(d.rec.get("options")).isEmpty()) {
            throw new Fail("Please choose an option of " + title);
        }
        return line;
    }

    /** The request's cart lines deals[i][id], deals[i][quantity], deals[i][attributes]. */
    private List<Line> lines(ShopServer.Req r) {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; r.params.containsKey("deals[" + i + "][id]"); i++) {
            String at = "deals[" + i + "]";
            lines.add(line(r.get(at + "[id]"), r.get(at + "[quantity]"), r.params.get(at + "[attributes]")));
        }
        if (lines.isEmpty()) {
            throw new Fail("Your cart is empty");
        }
        return lines;
    }

    /** Prices each line: goods, shipping, its part of the promo discount, sales tax of the state. */
    private void price(List<Line> lines, String state, Rec promo) {
        long amountLeft = promo == null ? 0 : promo.cents("amount");
        double percent = promo == null || promo.get("percentage").isEmpty() ? 0 : Double.parseDouble(promo.get("percentage"));
        double rate = taxes.get(state.toUpperCase(Locale.US)).isEmpty() ? 0
                : Double.parseDouble(taxes.get(state.toUpperCase(Locale.US)));
        for (Line l : lines) {
            l.subtotal = l.deal.price * l.quantity;
            l.shipping = promo != null && flag(promo, "free_shipping") == 1 ? 0 : l.deal.shipping * l.quantity;
            long base = l.subtotal + (promo != null && flag(promo, "apply_to_shipping") == 1 ? l.shipping : 0);
            l.discount = Math.min(base, Math.round(base * percent / 100) + amountLeft);
            amountLeft -= Math.max(0, l.discount - Math.round(base * percent / 100));
            l.tax = Math.round(Math.max(0, l.subtotal - l.discount) * rate / 100);
        }
    }

    private Xml cart(ShopServer.Req r, User u) {
        List<Line> lines = lines(r);
        String state = r.get("state");
        if (!r.get("address_id").isEmpty()) {
            Card card = null;
            for (Card c : u.cards) {
                card = String.valueOf(c.addressId).equals(r.get("address_id")) ? c : card;
            }
            if (card == null) {
                throw new Fail("The billing address was not found");
            }
            state = card.address.get("state");
        }
        price(lines, state, r.get("couponcode").isEmpty() ? null : promo(r.get("couponcode")));
        // products_total: the goods' subtotal in whole dollars (the app reads an integer and shows it as the subtotal).
        long goods = 0, shipping = 0, tax = 0, discount = 0, total = 0;
        Xml items = new Xml("items");
        for (Line l : lines) {
            goods += l.subtotal;
            shipping += l.shipping;
            tax += l.tax;
            discount += l.discount;
            total += l.total();
            items.add("item").a("id", l.deal.rec.id).add("title", l.deal.rec.get("short"))
                    .add("price", money(l.deal.price)).add("quantity", l.quantity);
        }
        Xml x = new Xml("cart").a("id", nextCart++);
        x.add("pricing").add("products_total", Math.round(goods / 100.0)).add("shipping", money(shipping)).add("tax", money(tax))
                .add("discount", money(discount)).add("grand_total", money(total));
        return x.add(items);
    }

    private Xml order(ShopServer.Req r, User u) {
        List<Line> lines = lines(r);
        Rec promo = r.get("couponcode").isEmpty() ? null : promo(r.get("couponcode"));
        String paidWith;
        // No payment is taken. A "declined" card here only means that a saved card's expiry failed
        // the local check, or that a new card failed the pattern, Luhn sum, expiry or
        // security-code checks. paidWith is just a label kept on the orders.
        if (!r.get("savedcards").isEmpty()) {
            Card card = null;
            for (Card c : u.cards) {
                card = String.valueOf(c.id).equals(r.get("savedcards")) ? c : card;
            }
            if (card == null) {
                return refused("The saved card was not found");
            }
            try {
                checkExpiry(card.month, card.year);
            } catch (Fail fail) {
                return refused("The card was declined: " + fail.getMessage());
            }
            paidWith = card.type + " " + card.number;
        } else {
            String n = r.get("ccnumber");
            try {
                paidWith = checkCard(n, r.get("month"), r.get("year"), r.get("ccv")) + " " + n.substring(n.length() - 4);
            } catch (Fail fail) {
                return refused("The card was declined: " + fail.getMessage());
            }
        }
        Xml x = refused("Please fill in the marked fields");
        Xml fields = x.add("input_validation");
        boolean valid = true;
        for (String field : new String[] {"street", "city", "state", "zipcode", "phone", "firstName", "lastName"}) {
            if (r.get(field).isEmpty()) {
                valid = false;
                fields.add("field").a("name", field).add("success", 0).add("error", "required");
            }
        }
        if (!valid) {
            return x;
        }
        price(lines, r.get("state"), promo);
        String transaction = String.valueOf(nextTransaction);
        for (Line l : lines) {
            place(u, l, paidWith, address(r.get("firstName") + " " + r.get("lastName"), r.get("street"), r.get("city"),
                    r.get("state"), r.get("zipcode"), r.get("phone")), now());
        }
        nextTransaction++;
        return new Xml("action").add("success", 1).add("transactionId", transaction)
                .add("message", "Thank you, your order " + transaction + " was placed");
    }

    /** One order per cart line (the app shows one item an order), all under one transaction id. */
    private Order place(User u, Line line, String paidWith, Map<String, String> address, long when) {
        Order o = new Order();
        o.id = nextOrder++;
        o.transaction = String.valueOf(nextTransaction);
        o.paidWith = paidWith;
        o.line = line;
        o.placed = when;
        o.address = address;
        line.deal.stock -= line.quantity;
        u.orders.add(0, o);
        return o;
    }

    private static Map<String, String> address(String name, String line1, String city, String state, String zipcode,
            String phone) {
        Map<String, String> a = new LinkedHashMap<String, String>();
        String[] values = {name, line1, "", state, city, zipcode, "United States", phone, ""};
        String[] keys = {"name", "line1", "line2", "state", "city", "zipcode", "country", "phone", "mobile_phone"};
        for (int i = 0; i < keys.length; i++) {
            a.put(keys[i], values[i]);
        }
        return a;
    }

    // ---- orders and returns

    private String status(Order o) {
        long now = now();
        if (o.ret != null && now - o.ret.created >= RETURN_APPROVED_AFTER) {
            return "returned";
        }
        return now - o.placed >= SHIPS_AFTER ? "shipped" : "open";
    }

    private Order findOrder(User u, String id) {
        for (Order o : u.orders) {
            if (String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private Xml orders(ShopServer.Req r, User u) {
        String status = r.get("status").toLowerCase(Locale.US);
        int page = r.get("page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        if (!java.util.Arrays.asList(STATUSES).contains(status)) {
            throw new Fail("Unknown order status");
        }
        List<Order> found = new ArrayList<Order>();
        for (Order o : u.orders) {
            if (status.equals("all") || status.equals(status(o))) {
                found.add(o);
            }
        }
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        Xml x = new Xml("orders").a("userid", u.id).a("status", status).a("page", page).a("totalPages", pages);
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        for (Order o : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                Math.min(found.size(), page * PAGE_SIZE))) {
            Line l = o.line;
            String st = status(o);
            Xml order = x.add("order").a("id", o.id).add("date", date.format(o.placed)).add("status", st)
                    .add("site", l.deal.group == null ? "dailysteals" : l.deal.group.site).add("amount", money(l.total()))
                    .add("shipping_method", "Ground").add("tracking", st.equals("open") ? "" : BASE + "/track/" + o.id);
            order.add("item").add("icon", BASE + "/img/" + l.deal.rec.id + ".png?size=icon")
                    .add("title", l.deal.rec.get("title")).add("options", l.option.isEmpty() ? "" : "(" + l.option + ")")
                    .add("units", l.quantity).add("amount", money(l.subtotal));
            order.add("billing_information").add("products_total", l.quantity).add("shipping", money(l.shipping))
                    .add("subtotal", money(l.subtotal)).add("discount", money(l.discount)).add("sales_tax", money(l.tax))
                    .add("total", money(l.total()));
            for (String which : new String[] {"billing_address", "shipping_address"}) {
                Xml address = order.add(which);
                for (Map.Entry<String, String> e : o.address.entrySet()) {
                    address.add(e.getKey(), e.getValue());
                }
            }
            if (o.ret != null) {
                order.add("return").a("id", o.ret.id).add("status", returnStatus(o.ret));
            }
        }
        return x;
    }

    private Xml newReturn(ShopServer.Req r, User u) {
        Order o = findOrder(u, r.get("order_id"));
        String type = r.get("type");
        int quantity = r.get("quantity").matches("\\d{1,4}") ? Integer.parseInt(r.get("quantity")) : 0;
        int reason = r.get("reason_id").matches("[1-8]") ? Integer.parseInt(r.get("reason_id")) : 0;
        if (o == null) {
            throw new Fail("This order was not found");
        } else if (o.ret != null) {
            throw new Fail("A return was already asked for this order");
        } else if (!"shipped".equals(status(o)) || now() - o.placed > 180 * DAY) {
            throw new Fail("Only orders shipped in the last 180 days can be returned");
        } else if (quantity < 1 || quantity > o.line.quantity) {
            throw new Fail("You can return 1 to " + o.line.quantity + " units of this order");
        } else if (reason == 0 || !(type.equals("Refund") || type.equals("Replacement"))) {
            throw new Fail("Please choose a reason and a refund or a replacement");
        }
        return returnAction(newReturn(o, quantity, reason, type, r.get("message"), now()));
    }

    private Ret newReturn(Order o, int quantity, int reason, String type, String message, long when) {
        Ret ret = new Ret();
        ret.id = nextReturn++;
        ret.order = o;
        ret.quantity = quantity;
        ret.reason = reason;
        ret.type = type;
        ret.message = message;
        ret.created = when;
        o.ret = ret;
        returns.put(ret.id, ret);
        return ret;
    }

    /** The return of this id; the app sends the order's id here, so a return is found by its order too. */
    private Xml returnMessage(User u, String id) {
        Ret ret = id.matches("\\d{1,9}") ? returns.get(Integer.valueOf(id)) : null;
        if (ret == null || !u.orders.contains(ret.order)) {
            throw new Fail("This return was not found");
        }
        return returnAction(ret);
    }

    private String returnStatus(Ret ret) {
        return now() - ret.created >= RETURN_APPROVED_AFTER ? "approved" : "pending";
    }

    private Xml returnAction(Ret ret) {
        Xml x = new Xml("action").add("success", 1);
        x.add("order").a("id", ret.order.id);
        x.add("return").a("id", ret.id);
        String what = ret.quantity + " x " + ret.order.line.deal.rec.get("title");
        String message = "pending".equals(returnStatus(ret))
                ? "Your return " + ret.id + " (" + what + ", " + ret.type.toLowerCase(Locale.US) + ") is being reviewed."
                : "Your return " + ret.id + " was approved.<br/>Please ship <b>" + what + "</b> to Steals Returns, "
                        + "500 Warehouse Way, Exampletown, CA 94000, with the number " + ret.id + " on the box. "
                        + (ret.type.equals("Refund") ? "Your refund is paid" : "Your replacement ships")
                        + " when it arrives.";
        return x.add("message", message);
    }

    /** The carrier's page of a shipped order (the tracking link). */
    synchronized String tracking(String id) {
        for (User u : users.values()) {
            Order o = findOrder(u, id);
            if (o != null && !status(o).equals("open")) {
                return "<h3>Order " + o.id + "</h3><p>Shipped by Ground on "
                        + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(o.placed + SHIPS_AFTER) + " to "
                        + Xml.esc(o.address.get("city") + ", " + o.address.get("state")) + ". Paid with " + o.paidWith + ", transaction "
                        + o.transaction + ".</p>";
            }
        }
        throw new NotFound();
    }

    // ---- helpers

    /**
     * The wall clock. Read through java.time: in a Robolectric test the server's classes are
     * instrumented, and there System.currentTimeMillis() reads the test's paused fake clock.
     */
    static long now() {
        return java.time.Clock.systemUTC().millis();
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static int flag(Rec rec, String key) {
        return "1".equals(rec.get(key)) ? 1 : 0;
    }

    private static List<String> list(String value) {
        List<String> items = new ArrayList<String>();
        for (String item : value.split("\\|")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static String val(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value.trim();
    }

    private static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
