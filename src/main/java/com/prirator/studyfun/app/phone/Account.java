/*
 * Keeps the logged-in User in memory on one shared instance, current. isActive reports whether a
 * user is set. login binds the push service to the user's id, stores the credentials and turns the
 * push switch on, then emits true. logout unbinds with an empty id, removes the stored keys, turns
 * the switch off, clears the user and emits false. setUser must come before login; otherwise login
 * skips binding and saving but still emits true.
 */
package com.prirator.studyfun.app.phone;

import com.prirator.studyfun.app.phone.logic.shared.bean.User;
import com.prirator.studyfun.util.DefaultSharedPreferences;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * probe user's login status data & operation
 * ******************************
 * Subscribe to listen to the changes.
 * Account.current. toObservable ().
 * Subscribe (val - > logined = val ?);
 * ******************************
 */
public class Account {
    private User user;
    /**
     * A PublishSubject delivers only to current subscribers, so a login or logout that happens
     * before subscribing is not replayed.
     */
    private PublishSubject<Boolean> publisher = PublishSubject.create();

    public static final Account current = new Account();
    public static final String KEY = "account_id";
    public static final String USERNAME = "account_username";
    public static final String PASSWORD = "account_password";
    public static final String PUSH_SWITCH_KEY = "ACCEPT_NOTIFY";

    /**
     * Private, so the static current field is the only instance.
     */
    private Account() {

    }

    public boolean isActive() {
        return user != null;
    }

    public User getUser () {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Requires a non-null user, or user.getName() throws. KEY is stored under itself as a marker
     * that credentials exist.
     */
    public void save () {
        DefaultSharedPreferences.getInstance().putString(USERNAME, user.getName());
        DefaultSharedPreferences.getInstance().putString(PASSWORD, user.getPassword());
        DefaultSharedPreferences.getInstance().putString(KEY, KEY);
        DefaultSharedPreferences.getInstance().putBoolean(PUSH_SWITCH_KEY, true);
    }

    /**
     * Order matters: the device is bound to the user id and the credentials are saved before
     * subscribers hear true.
     */
    public void login() {
        if(user != null) {
            StudyfunApp.current().boundPushNotificationService(
                    Account.current.getUser().getId());
            save();
        }
        // Emitted even when no user is set, so subscribers cannot rely on true meaning isActive().
        publisher.onNext(true);
    }

    /**
     * Binding with an empty string detaches the device from the account before the stored keys are
     * cleared.
     */
    public void logout () {
        if(user != null) {
            StudyfunApp.current().boundPushNotificationService("");
            DefaultSharedPreferences.getInstance().remove(KEY);
            DefaultSharedPreferences.getInstance().remove(USERNAME);
            DefaultSharedPreferences.getInstance().remove(PASSWORD);
            DefaultSharedPreferences.getInstance().remove(PASSWORD);
            DefaultSharedPreferences.getInstance().putBoolean(PUSH_SWITCH_KEY, false);
            user = null;
        }
        // Emitted even if no user was logged in, so a logout with no user still notifies
        // subscribers.
        publisher.onNext(false);
    }

    /**
     * Each subscriber receives true on each later login call and false on each later logout call.
     */
    public Observable<Boolean> toObservable() {
        return  publisher;
    }

}
