// Stand-in for the billing presenter of the settings screen (in-app purchase of the premium version).
// No purchase is offered or checked; it never grants premium and never writes "is_premium".
package helpers;

import com.valtetro.controlcenterios.activities.MainActivity;

public class MainPresenter {
    public MainPresenter(MainActivity activity) {
    }

    public void start() {
    }

    public void setPremium(boolean premium) {
    }
}
