/*
 * Builds a ContextService from a Context provider and a second provider whose value must be a
 * ContextDependencies. get resolves both on every call and delegates to newInstance, and create
 * wraps the constructor.
 */
package app.factory;

import android.content.Context;

public final class TwoArgFactory implements inject.InstanceFactory {
    private final provider.InstanceProvider contextProvider;

    private final provider.InstanceProvider argProvider;

    public TwoArgFactory(provider.InstanceProvider contextProvider, provider.InstanceProvider argProvider) {

        this.contextProvider = contextProvider;
        this.argProvider = argProvider;
    }

    @Override
    public ContextService
             get() {
        return newInstance((Context) contextProvider.get(), argProvider.get());
    }

    public static TwoArgFactory create(
            provider.InstanceProvider contextProvider, provider.InstanceProvider argProvider) {
        return new TwoArgFactory(contextProvider, argProvider);
    }

    /**
     * arg is typed as Object and cast only here, so a value of any other type fails with
     * ClassCastException when the service is built.
     */
    public static ContextService newInstance(Context context, Object arg) {
        return new ContextService(context,
                (ContextDependencies) arg);
    }
}
