// Stand-in for the OAuth endpoints of Twitter (api.twitter.com, OAuth 1.0a) and Facebook
// (www.facebook.com dialog, graph.facebook.com token, OAuth 2) that scribe's TwitterApi and
// FacebookApi call, so that the app's own sign-in code runs against this machine. The authorize
// page asks for a provider user name and leads to the app's callback URL; access tokens name that
// provider user, whom the shop (Shop, /api/login/twitter|facebook) links to its own accounts.
// Signatures are not checked.
package shopserver;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class Providers {

    static final int FACEBOOK = 1;
    static final int TWITTER = 2;

    /** A request token (Twitter) or an authorization code (Facebook) in the making. */
    private static final class Grant {
        int provider;
        String callback;
        String secret;
        String verifier;
        String user;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Grant> requests = new HashMap<String, Grant>();
    private final Map<String, Grant> codes = new HashMap<String, Grant>();
    /** Access token -> {provider, provider user name, token secret}. */
    private final Map<String, String[]> access = new HashMap<String, String[]>();

    /** The provider and provider user an access token stands for, or null. */
    synchronized String[] identity(String accessToken) {
        return access.get(accessToken);
    }

    synchronized ShopServer.Res handle(ShopServer.Req r) throws Exception {
        boolean twitter = r.host.endsWith("twitter.com");
        String key = (twitter ? "t " : "f ") + r.method + " " + r.path;
        switch (key) {
            case "t POST /oauth/request_token": {
                Grant g = new Grant();
                g.provider = TWITTER;
                g.callback = r.oauth.containsKey("oauth_callback") ? r.oauth.get("oauth_callback") : "oob";
                g.secret = token();
                String token = token();
                requests.put(token, g);
                return ShopServer.Res.text(200, "oauth_token=" + token + "&oauth_token_secret=" + g.secret
                        + "&oauth_callback_confirmed=true");
            }
            case "t GET /oauth/authorize":
            case "t GET /oauth/authenticate": {
                String token = r.get("oauth_token");
                Grant g = requests.get(token);
                if (g == null) {
                    return ShopServer.Res.text(400, "Unknown request token");
                }
                return page("Twitter", "/oauth/authorize", "oauth_token", token, "steals_tester",
                        link(g.callback, "denied=" + token));
            }
            case "t POST /oauth/authorize": {
                String token = r.get("oauth_token");
                Grant g = requests.get(token);
                if (g == null || r.get("user").isEmpty()) {
                    return ShopServer.Res.text(400, "Unknown request token or no user name");
                }
                // Twitter itself makes the user sign in before the app is allowed; here any
                // non-empty user name typed into the page is accepted, with no password.
                g.user = r.get("user");
                g.verifier = token();
                if ("oob".equals(g.callback)) {
                    return ShopServer.Res.html("<p>Enter this PIN in the app: " + g.verifier + "</p>");
                }
                return ShopServer.Res.redirect(link(g.callback, "oauth_token=" + token + "&oauth_verifier=" + g.verifier));
            }
            case "t POST /oauth/access_token": {
                String token = r.oauth.get("oauth_token");
                Grant g = token == null ? null : requests.get(token);
                if (g == null || g.verifier == null || !g.verifier.equals(r.oauth.get("oauth_verifier"))) {
                    return ShopServer.Res.text(401, "Invalid request token or verifier");
                }
                requests.remove(token);
                String accessToken = token();
                String secret = token();
                access.put(accessToken, new String[] {String.valueOf(TWITTER), g.user, secret});
                // Twitter's own answer also carries user_id; this one gives only the token, its
                // secret and screen_name.
                return ShopServer.Res.text(200, "oauth_token=" + accessToken + "&oauth_token_secret=" + secret
                        + "&screen_name=" + URLEncoder.encode(g.user, "UTF-8"));
            }
            case "f GET /dialog/oauth": {
                if (r.get("client_id").isEmpty() || r.get("redirect_uri").isEmpty()) {
                    return ShopServer.Res.text(400, "client_id and redirect_uri are required");
                }
                return page("Facebook", "/dialog/oauth", "redirect_uri", r.get("redirect_uri"), "steals.tester",
                        link(r.get("redirect_uri"), "error=access_denied"));
            }
            case "f POST /dialog/oauth": {
                if (r.get("user").isEmpty()) {
                    return ShopServer.Res.text(400, "No user name");
                }
                Grant g = new Grant();
                g.provider = FACEBOOK;
                g.callback = r.get("redirect_uri");
                g.user = r.get("user");
                String code = token();
                codes.put(code, g);
                return ShopServer.Res.redirect(link(g.callback, "code=" + code));
            }
            case "f GET /oauth/access_token": {
                Grant g = codes.remove(r.get("code"));
                // Facebook checks client_id and client_secret against the registered app; here
                // client_id is not read on this step and the secret only has to be non-empty.
                if (g == null || !g.callback.equals(r.get("redirect_uri")) || r.get("client_secret").isEmpty()) {
                    return ShopServer.Res.text(400, "{\"error\":{\"message\":\"Invalid verification code\"}}");
                }
                String accessToken = token();
                access.put(accessToken, new String[] {String.valueOf(FACEBOOK), g.user, ""});
                // The expiry is a fixed figure that is never enforced: identity keeps accepting
                // the token for as long as the server runs, unlike Facebook, whose tokens stop
                // working once they expire.
                return ShopServer.Res.text(200, "access_token=" + accessToken + "&expires=5183999");
            }
            default:
                throw new Shop.NotFound();
        }
    }

    private static String link(String callback, String query) {
        return callback + (callback.contains("?") ? "&" : "?") + query;
    }

    /** The provider's "allow this app" page: a user name field, Allow and Cancel. */
    private static ShopServer.Res page(String provider, String action, String hidden, String value,
            String user, String cancel) {
        return ShopServer.Res.html("<h3>Sign in with " + provider + "</h3><p>Steals asks to use your "
                + provider + " account.</p><form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"" + hidden + "\" value=\"" + Xml.esc(value) + "\">"
                + "<p>User name <input name=\"user\" value=\"" + user + "\"></p>"
                + "<p><button type=\"submit\">Allow</button> <a href=\"" + Xml.esc(cancel) + "\">Cancel</a></p></form>");
    }

    private String token() {
        return new java.math.BigInteger(96, random).toString(16);
    }
}
