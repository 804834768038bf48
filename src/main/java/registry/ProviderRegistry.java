/*
 * Builds a lookup from component class to its ComponentFactory out of a set of Binding pairs,
 * filled once at construction.
 */
package registry;

import di.ComponentFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps component types to their factories.
 */
public class ProviderRegistry {
    private final Map<Class, ComponentFactory> bindings = new HashMap<>();

    public ProviderRegistry(Set<Binding> bindings) {
        // HashMap.put keeps the last factory for each type. Binding does not override equals, so
        // two bindings for one class can both be in the set, and which one wins depends on the
        // set's iteration order.
        for (Binding binding : bindings) {
            this.bindings.put(binding.getType(), binding.getFactory());
        }
    }

    /**
     * Pairs a component type with its factory.
     */
    public static class Binding {
        private final Class type;
        private final ComponentFactory factory;

        public Binding(Class type, ComponentFactory factory) {
            this.type = type;
            this.factory = factory;
        }

        final Class getType() {
            return type;
        }

        final ComponentFactory getFactory() {
            return factory;
        }
    }

}
