/*
 * Builds ContextDependencies from three providers. get pulls a Context and two deps.Dependency
 * values from them and hands them to newInstance. create is a static shortcut for the constructor,
 * and newInstance can also be called directly with ready values.
 */
package app.factory;

import android.content.Context;

public final class ThreeArgFactory implements inject.InstanceFactory {
    private final provider.InstanceProvider contextProvider;

    private final provider.InstanceProvider firstProvider;

    private final provider.InstanceProvider secondProvider;

    public ThreeArgFactory(provider.InstanceProvider contextProvider, provider.InstanceProvider firstProvider,
                           provider.InstanceProvider secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public ContextDependencies get() {
        // Each call resolves all three providers again and builds a new ContextDependencies. A
        // provider whose value has another type fails here with ClassCastException.
        return newInstance((Context) contextProvider.get(), (deps.Dependency) firstProvider.get(), (deps.Dependency) secondProvider.get());
    }

    public static ThreeArgFactory create(
            provider.InstanceProvider contextProvider, provider.InstanceProvider firstProvider,
            provider.InstanceProvider secondProvider) {
        return new ThreeArgFactory(contextProvider, firstProvider, secondProvider);
    }

    /**
     * Passes the three arguments straight to the ContextDependencies constructor in the same
     * order, with no checks.
     */
    public static ContextDependencies newInstance(Context context, deps.Dependency first,
                                            deps.Dependency second) {
        return new ContextDependencies(context, first, second);
    }
}
