/*
 * Subscribes one observer to a host-supplied Observable and turns each String notification into a
 * run of a named event. The JSON is parsed to BaseEvent, and its event name picks an
 * ObservableEvent from ObservableEventFactory. That event gets its data from the re-serialised
 * payload before run is called. The Observable arrives either directly or through a reflective
 * call to getEventObservable on another object.
 */
package com.dorvenor.plugin.api;

import com.dorvenor.plugin.api.business.ObservableEvent;
import com.dorvenor.plugin.api.business.ObservableEventFactory;
import com.dorvenor.plugin.model.BaseEvent;
import com.dorvenor.plugin.simo.wan91.lib.utils.GsonUtil;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class ObservableUtils {

    private static ObservableUtils instance;

    private ObservableUtils() {
    }

    /**
     * Lazily created on first call, without locking.
     */
    public static ObservableUtils getInstance() {
        if (instance == null) {
            instance = new ObservableUtils();
        }
        return instance;
    }

    /**
     * 设置事件观察者
     **/
    public void setEventObservable(Object androidSDK, Observable observable) {
        if (androidSDK != null) {
            setEventObservable(androidSDK);
        } else if (observable != null) {
            setObservable(observable);
        }
    }

    /**
     * 通过反射获取事件被观察者并设置观察者
     **/
    public void setEventObservable(Object androidSDK) {
        // Looks up a public no-argument getEventObservable method. Any failure, including a return
        // value that is not an Observable, is caught and only logged, leaving no observer
        // registered.
        try {
            Method getEventObservable = androidSDK.getClass().getMethod("getEventObservable");
            Log91.i("getEventObservable-->" + getEventObservable);
            Observable observable = (Observable) getEventObservable.invoke(androidSDK);
            setObservable(observable);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log91.i("Observable error:", e.getMessage());
        }
    }

    private void setObservable(Observable observable) {
        if (observable == null) {
            return;
        }
        Log91.i("observable-->" + observable);
        // Removes every existing observer first, so repeated calls leave one handler rather than
        // running each event several times.
        observable.deleteObservers();
        observable.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                // Non-String arguments, JSON that does not parse, a missing event name and a name
                // the factory returns null for are all dropped without any call.
                if (arg instanceof String) {
                    String eventJson = (String) arg;
                    Log91.i("setEventObservableInfo-->" + eventJson);
                    BaseEvent eventInfo = GsonUtil.parseJsonToBean(eventJson, BaseEvent.class);
                    if (eventInfo != null && eventInfo.getEventName() != null) {
                        Log91.i("getEventName-->" + eventInfo.getEventName());
                        ObservableEvent observableEvent = ObservableEventFactory.getObservableEvent(eventInfo.getEventName());
                        if (observableEvent != null) {
                            // With no data, setData is skipped but run is still called.
                            if (eventInfo.getData() != null) {
                                observableEvent.setData(GsonUtil.beanToJSONString(eventInfo.getData()));
                            }
                            observableEvent.run();
                            Log91.i("执行事件", eventInfo.getEventName());
                        }
                    }
                }
            }
        });
    }

}
