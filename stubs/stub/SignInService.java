package stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WeChat and QQ sign-in SDKs: the user always agrees, and the provider answers
 * with the openid of this device's user, the same one each time.
 */
public final class SignInService {

    private static final Map<String, String> OPENIDS = new ConcurrentHashMap<>();

    public static String authorize(String provider) {
        // Random per process run, unlike a real provider's stable openid.
        return OPENIDS.computeIfAbsent(provider, p -> p + "-" + UUID.randomUUID());
    }
}
