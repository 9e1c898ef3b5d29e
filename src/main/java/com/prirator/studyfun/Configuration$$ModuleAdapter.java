/*
 * Registers the five provider methods of Configuration with Dagger's binding graph. getBindings
 * creates one ProvidesBinding per method under its binding key, and each binding forwards get() to
 * the same module instance. A binding's singleton flag mirrors whether the module method carries
 * @Singleton.
 */
package com.prirator.studyfun;

import com.prirator.support.database.DbAdapter;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Dagger module adapter for {@link Configuration}.
 */
public final class Configuration$$ModuleAdapter extends ModuleAdapter<Configuration> {
  /**
   * Binding keys of the types this module may inject; the "members/" prefix asks for field
   * injection of Api rather than a provided Api.
   */
  private static final String[] INJECTS = {
      "members/com.prirator.studyfun.api.Api",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public Configuration$$ModuleAdapter() {
    // The false/true/true arguments line up with the overrides, complete and library settings of
    // the module annotation, whose library = true lets unused bindings go unreported.
    super(Configuration.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public Configuration newModule() {
    return new Configuration();
  }

  @Override public void getBindings(BindingsGroup map, Configuration module) {
    map.contributeProvidesBinding("com.prirator.support.database.DbAdapter", new ProvideDbAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("java.lang.Boolean", new ProvideDebugProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=mobile-service)/retrofit.RestAdapter", new ProvideMobileServiceApiAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=studyfun)/retrofit.RestAdapter", new ProvideStudyfunApiAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("java.lang.String", new ProvidePushServiceProvidesAdapter(module));
  }

  /**
   * A {@code dagger.internal.ProvidesBinding<com.prirator.support.database.DbAdapter>} which implements
   * {@link javax.inject.Provider} and delegates to
   * {@link Configuration#provideDbAdapter}.
   */
  public static final class ProvideDbAdapterProvidesAdapter extends ProvidesBinding<DbAdapter>
      implements Provider<DbAdapter> {
    private final Configuration module;

    public ProvideDbAdapterProvidesAdapter(Configuration module) {
      // Arguments are key, singleton flag, owning module class and method name. True matches the
      // @Singleton on provideDbAdapter, so the graph keeps one DbAdapter.
      super("com.prirator.support.database.DbAdapter", true, "com.prirator.studyfun.Configuration", "provideDbAdapter");
      this.module = module;
      // Marks the binding as library-provided, matching the module, so it may go unused without an
      // error.
      setLibrary(true);
    }

    @Override public DbAdapter get() {
      // Calls the module on every get(); reuse of the single instance comes from the singleton
      // flag given to the graph, not from this class.
      return module.provideDbAdapter();
    }
  }

  /**
   * A {@code dagger.internal.ProvidesBinding<java.lang.Boolean>} which implements
   * {@link javax.inject.Provider} and delegates to
   * {@link Configuration#provideDebug}.
   */
  public static final class ProvideDebugProvidesAdapter extends ProvidesBinding<Boolean>
      implements Provider<Boolean> {
    private final Configuration module;

    public ProvideDebugProvidesAdapter(Configuration module) {
      // Singleton flag is false because provideDebug has no @Singleton, so each get() calls the
      // module again.
      super("java.lang.Boolean", false, "com.prirator.studyfun.Configuration", "provideDebug");
      this.module = module;
      setLibrary(true);
    }

    @Override public Boolean get() {
      // The module returns a primitive boolean, autoboxed to Boolean here.
      return module.provideDebug();
    }
  }

  /**
   * A {@code dagger.internal.ProvidesBinding<retrofit.RestAdapter>} which implements
   * {@link javax.inject.Provider} and delegates to
   * {@link Configuration#provideMobileServiceApiAdapter}.
   */
  public static final class ProvideMobileServiceApiAdapterProvidesAdapter extends ProvidesBinding<RestAdapter>
      implements Provider<RestAdapter> {
    private final Configuration module;

    public ProvideMobileServiceApiAdapterProvidesAdapter(Configuration module) {
      // The Named qualifier is part of the key; it is the only thing separating this RestAdapter
      // binding from the studyfun one.
      super("@javax.inject.Named(value=mobile-service)/retrofit.RestAdapter", true, "com.prirator.studyfun.Configuration", "provideMobileServiceApiAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public RestAdapter get() {
      return module.provideMobileServiceApiAdapter();
    }
  }

  /**
   * A {@code dagger.internal.ProvidesBinding<retrofit.RestAdapter>} which implements
   * {@link javax.inject.Provider} and delegates to
   * {@link Configuration#provideStudyfunApiAdapter}.
   */
  public static final class ProvideStudyfunApiAdapterProvidesAdapter extends ProvidesBinding<RestAdapter>
      implements Provider<RestAdapter> {
    private final Configuration module;

    public ProvideStudyfunApiAdapterProvidesAdapter(Configuration module) {
      super("@javax.inject.Named(value=studyfun)/retrofit.RestAdapter", true, "com.prirator.studyfun.Configuration", "provideStudyfunApiAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public RestAdapter get() {
      return module.provideStudyfunApiAdapter();
    }
  }

  /**
   * A {@code dagger.internal.ProvidesBinding<java.lang.String>} which implements
   * {@link javax.inject.Provider} and delegates to
   * {@link Configuration#providePushService}.
   */
  public static final class ProvidePushServiceProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final Configuration module;

    public ProvidePushServiceProvidesAdapter(Configuration module) {
      super("java.lang.String", true, "com.prirator.studyfun.Configuration", "providePushService");
      this.module = module;
      setLibrary(true);
    }

    @Override public String get() {
      return module.providePushService();
    }
  }
}
