// Stand-in for the host (Forge), written for DoggieCasterHud: hands each posted event to the subscribed static methods that take it.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {
    private final List<Method> listeners = new ArrayList<>();

    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                this.listeners.add(method);
            }
        }
    }

    /** Returns true when a listener canceled the event. */
    public boolean post(Event event) {
        // Every matching listener runs in registration order, even after a cancel; Forge sorts by
        // priority and skips canceled events for listeners not marked to receive them.
        for (Method listener : this.listeners) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                try {
                    listener.invoke(null, event);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                } catch (InvocationTargetException exception) {
                    if (exception.getCause() instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    throw new IllegalStateException(exception.getCause());
                }
            }
        }
        return event.isCanceled();
    }
}
