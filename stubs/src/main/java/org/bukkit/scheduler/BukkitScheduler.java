// Stand-in for the Paper server API: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    /** Runs once, delay ticks from now (at least one). */
    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** Runs delay ticks from now (at least one), then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(task, now + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Host side: the server is at this tick; runs what is due. A task's exception is logged, as a server does. */
    public void tick(long tick) {
        now = tick;
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.next > now) continue;
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                Bukkit.getServer().log("Task " + task.runnable.getClass().getName() + " generated an exception: " + ex);
                ex.printStackTrace();
            }
        }
        tasks.removeIf(Task::isCancelled);
    }

    /** Host side: cancels every task, as when the plugin is disabled. */
    public void cancelTasks() {
        tasks.forEach(Task::cancel);
    }
}
