// Stands for the analytics SDK's internal remote measurement service interface (Google Play services
// measurement), declared with the calls the generator tasks make. Nothing in this build implements it.
package generator;

import android.os.Bundle;
import android.os.RemoteException;

interface MeasurementService
{
    void initialize(ObjectWrapper context, MeasurementRequest request, long timestamp) throws RemoteException;

    void getAppInstanceId(ResultBase callback) throws RemoteException;

    void getCachedAppInstanceId(ResultBase callback) throws RemoteException;

    void getConditionalUserProperties(String name, ResultBase callback) throws RemoteException;

    void getCurrentScreen(ObjectWrapper activity, ResultBase callback, long elapsedTime) throws RemoteException;

    void getMaxUserProperties(ResultBase callback) throws RemoteException;

    void getSessionId(ResultBase callback) throws RemoteException;

    void getUserProperties(String name, String value, boolean includeInternal, ResultBase callback) throws RemoteException;

    void logEvent(int level, String name, ObjectWrapper value, ObjectWrapper secondValue, ObjectWrapper thirdValue) throws RemoteException;

    void logTimedEvent(String name, String origin, Bundle extras, boolean isInternal, boolean isForced, long timestamp) throws RemoteException;

    void onActivityCreated(ObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivityPaused(ObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivityResumed(ObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivityStarted(ObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivityStopped(ObjectWrapper activity, long elapsedTime) throws RemoteException;

    void onActivitySaveInstanceState(ObjectWrapper activity, Bundle extras, long elapsedTime) throws RemoteException;

    void registerListener(String eventName, long elapsedTime) throws RemoteException;

    void unregisterListener(String eventName, long elapsedTime) throws RemoteException;

    void resetData(ResultBase callback) throws RemoteException;

    void setCurrentScreen(ObjectWrapper activity, String screenName, String screenClass, long timestamp) throws RemoteException;

    void setDefaultEventParameters(Bundle parameters, ResultBase callback, long timestamp) throws RemoteException;

    void setExtras(Bundle extras, long timestamp) throws RemoteException;

    void setUserProperty(String name, String value, ResultBase callback) throws RemoteException;

    void setUserPropertyValue(String name, String value, ObjectWrapper objectValue, boolean enabled, long timestamp) throws RemoteException;
}
