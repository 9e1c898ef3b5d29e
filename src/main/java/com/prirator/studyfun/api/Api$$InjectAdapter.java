/*
 * Supplies Api instances to the Dagger 1 object graph. attach asks the Linker for four bindings by
 * key, and getDependencies reports them as member-injection dependencies. get builds an Api with
 * its no-argument constructor and fills its fields through injectMembers. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package com.prirator.studyfun.api;

import com.prirator.support.database.DbAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class Api$$InjectAdapter extends Binding<Api> implements Provider<Api>, MembersInjector<Api> {
  private Binding<RestAdapter> mobileApi;
  private Binding<RestAdapter> studyfunApi;
  private Binding<DbAdapter> dbAdapter;
  private Binding<Boolean> debug;

  public Api$$InjectAdapter() {
    // The provide key and the members key both name Api, false marks the binding as not a
    // singleton, and Api.class is recorded as what requires it.
    super("com.prirator.studyfun.api.Api", "members/com.prirator.studyfun.api.Api", false, Api.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    dbAdapter = (Binding<DbAdapter>) linker.requestBinding("com.prirator.support.database.DbAdapter", Api.class, getClass().getClassLoader());
    debug = (Binding<Boolean>) linker.requestBinding("java.lang.Boolean", Api.class, getClass().getClassLoader());
    // The Named qualifier is part of the key, so these two requests must match the qualifiers on
    // Api's fields.
    mobileApi = (Binding<RestAdapter>) linker.requestBinding("@javax.inject.Named(value=mobile-service)/retrofit.RestAdapter", Api.class, getClass().getClassLoader());
    studyfunApi = (Binding<RestAdapter>) linker.requestBinding("@javax.inject.Named(value=studyfun)/retrofit.RestAdapter", Api.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(dbAdapter);
    injectMembersBindings.add(debug);
    injectMembersBindings.add(mobileApi);
    injectMembersBindings.add(studyfunApi);
  }

  @Override
  public Api get() {
    Api result = new Api();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Api object) {
	object.dbAdapter = dbAdapter.get();
	object.debug = debug.get();
    object.mobileApi = mobileApi.get();
    object.studyfunApi = studyfunApi.get();
  }

}
