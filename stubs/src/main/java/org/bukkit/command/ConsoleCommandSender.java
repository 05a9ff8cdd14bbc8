// Stand-in for the Paper server API: the console; prints what it is sent and keeps it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {

    /** Host side: every message sent, oldest first. */
    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        System.out.println(message);
        messages.add(message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
