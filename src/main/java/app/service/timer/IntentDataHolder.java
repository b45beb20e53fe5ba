/*
 * Exposes one app-wide IntentLiveData through a static field.
 */
package app.service.timer;

public class IntentDataHolder {

    public static final IntentLiveData intentData = new IntentLiveData();
}
