/*
 * Turns an event name into a new instance of the matching ObservableEvent subclass, or null when
 * the name matches none of the six known names.
 */
package com.dorvenor.plugin.api.business;

public class ObservableEventFactory {

    public static ObservableEvent getObservableEvent(String event){
        // Matching is exact and case-sensitive, and a null name throws NullPointerException
        // because equals is called on it.
        if(event.equals("Login91wan")){
            return new UserLoginEvent();
        }else if(event.equals("Logout91wan")){
            return new LogoutEvent();
        }else if(event.equals("Pay91wan")){
            return new PayEvent();
        }else if(event.equals("Exit91wan")){
            return new ExitEvent();
        }else if(event.equals("GameAccount91wan")){
            return new GameAccountEvent();
        }else if(event.equals("RoleCreate91wan")){
            return new RoleCreateEvent();
        }else{
            return null;
        }
    }

}
