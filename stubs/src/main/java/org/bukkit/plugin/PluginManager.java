// Stand-in for the Paper server API: registers listeners and passes events to their handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps handlers in one list and calls them in registration order, whereas Bukkit orders them by
 * EventPriority; the plugin argument is ignored, though Bukkit refuses to register for a plugin
 * that is not enabled.
 */
public class PluginManager {

    private record Handler(Listener listener, Method method, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Every public @EventHandler method of one event parameter, in registration order. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    /** Calls each handler whose parameter type accepts the event; a handler's exception is logged. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Throwable cause = ex.getCause() == null ? ex : ex.getCause();
                Bukkit.getServer().log("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.listener.getClass().getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }
}
