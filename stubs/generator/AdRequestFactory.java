/*
 * Stand-in for the ad SDK's ad-request builder. The request it builds carries nothing.
 */
package generator;

public class AdRequestFactory {

    public static class AdRequest {
    }

    public AdRequest build() {
        return new AdRequest();
    }
}
