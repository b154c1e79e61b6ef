package IxteDor;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Stand-in for a cloud instance's metadata service, on 127.0.0.1: it answers the instance's
 * region and its role's credentials. With tokens it works as version 2 (a PUT gives a session
 * token that each GET must carry); without, as version 1 (no tokens, the PUT is refused).
 */
public class InstanceMetadataServer extends LoopbackServer {
	private final String region, role, accessKey, secretKey;
	private final boolean tokens;
	/** Each request received, as "METHOD path". */
	public final List<String> received = new ArrayList<String>();

	public InstanceMetadataServer(String region, String role, String accessKey, String secretKey, boolean tokens) throws IOException {
		this.region = region;
		this.role = role;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.tokens = tokens;
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		received.add(exchange.getRequestMethod() + " " + path);
		if (path.equals("/latest/api/token")) {
			// The PUT ignores the X-aws-ec2-metadata-token-ttl-seconds header and the token is
			// fixed, unlike the real service, which requires that header and issues opaque tokens.
			reply(exchange, tokens && exchange.getRequestMethod().equals("PUT") ? 200 : 403, "token-for-" + role);
		} else if (tokens && !("token-for-" + role).equals(exchange.getRequestHeaders().getFirst("X-aws-ec2-metadata-token"))) {
			reply(exchange, 401, "");
		} else if (path.equals("/latest/meta-data/placement/region")) {
			reply(exchange, 200, region);
		} else if (path.equals("/latest/meta-data/iam/security-credentials/")) {
			reply(exchange, 200, role);
		} else if (path.equals("/latest/meta-data/iam/security-credentials/" + role)) {
			reply(exchange, 200, new JSONObject().put("Code", "Success").put("Type", "AWS-HMAC").put("AccessKeyId", accessKey)
					.put("SecretAccessKey", secretKey).put("Token", "session-of-" + role)
					.put("Expiration", Instant.now().plusSeconds(3600).toString()).put("LastUpdated", Instant.now().toString()).toString());
		} else {
			reply(exchange, 404, "");
		}
	}
}
