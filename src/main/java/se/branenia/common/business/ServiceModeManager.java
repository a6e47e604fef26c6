package se.branenia.common.business;

import se.branenia.common.business.domain.User;
import se.branenia.common.business.enumerations.ServiceMode;

/**
 * Holds the current service mode and the logged-in user. A null user means nobody is logged in.
 */
public class ServiceModeManager {

    private ServiceMode serviceMode;

    private User user;

    public ServiceMode getServiceMode() {
        return serviceMode;
    }

    public void setServiceMode(ServiceMode serviceMode) {
        this.serviceMode = serviceMode;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
