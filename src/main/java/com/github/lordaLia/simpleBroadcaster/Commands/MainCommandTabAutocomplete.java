/*
 * Suggests completions for the simplebroadcaster command. It compares the typed word, ignoring
 * case, against hard-coded prefixes of each sub-command, and for start and stop it also suggests a
 * task target in the second word. The else-if branches are tested top to bottom, and only the
 * first one that matches adds suggestions. Input that matches no branch returns an empty list.
 */
package com.github.lordaLia.simpleBroadcaster.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class MainCommandTabAutocomplete implements TabCompleter {

    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args){
        // A new list is built on each call and returned, whether filled or empty.
        List<String> lista = new ArrayList<>();

        // An empty first word, as when the player has typed only the command and a space, lists
        // all nine sub-commands.
        if (args.length == 1 && args[0].equalsIgnoreCase("")) {
            lista.add("help");
            lista.add("version");
            lista.add("reload");
            lista.add("start");
            lista.add("stop");
            lista.add("list");
            lista.add("message");
            lista.add("title");
            lista.add("hotbar");
        }else if (args.length == 1 && args[0].equalsIgnoreCase("h")) {
            lista.add("hotbar");
            lista.add("help");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("h") || args[0].equalsIgnoreCase("he") || args[0].equalsIgnoreCase("hel") || args[0].equalsIgnoreCase("help"))) {
            lista.add("help");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("v") || args[0].equalsIgnoreCase("ve") || args[0].equalsIgnoreCase("ver") || args[0].equalsIgnoreCase("vers") || args[0].equalsIgnoreCase("vers") || args[0].equalsIgnoreCase("versi") || args[0].equalsIgnoreCase("versio") || args[0].equalsIgnoreCase("version"))) {
            lista.add("version");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("r") || args[0].equalsIgnoreCase("re") || args[0].equalsIgnoreCase("rel") || args[0].equalsIgnoreCase("relo") || args[0].equalsIgnoreCase("reloa") || args[0].equalsIgnoreCase("reload"))) {
            lista.add("reload");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("s") || args[0].equalsIgnoreCase("st"))) {
            lista.add("start");
            lista.add("stop");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("sta") || args[0].equalsIgnoreCase("star") || args[0].equalsIgnoreCase("start"))) {
            lista.add("start");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("sto") || args[0].equalsIgnoreCase("stop"))) {
            lista.add("stop");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("l") || args[0].equalsIgnoreCase("li") || args[0].equalsIgnoreCase("lis") || args[0].equalsIgnoreCase("list"))) {
            lista.add("list");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("m") || args[0].equalsIgnoreCase("me") || args[0].equalsIgnoreCase("mes") || args[0].equalsIgnoreCase("mess") || args[0].equalsIgnoreCase("messa") || args[0].equalsIgnoreCase("messag") || args[0].equalsIgnoreCase("message"))) {
            lista.add("message");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("t") || args[0].equalsIgnoreCase("ti") || args[0].equalsIgnoreCase("tit") || args[0].equalsIgnoreCase("titl") || args[0].equalsIgnoreCase("title"))) {
            lista.add("title");
        } else if (args.length == 1 && (args[0].equalsIgnoreCase("h") || args[0].equalsIgnoreCase("ho") || args[0].equalsIgnoreCase("hot") || args[0].equalsIgnoreCase("hotb") || args[0].equalsIgnoreCase("hotba") || args[0].equalsIgnoreCase("hotbar"))) {
            lista.add("hotbar");
        } else if (args.length > 1 && (args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("stop"))) {
            // Only args[1] is checked. An empty second word lists the four task names and all, the
            // same targets the start and stop handlers accept.
            if(args[1].equalsIgnoreCase("")){
                lista.add("messages");
                lista.add("titles");
                lista.add("hotbar");
                lista.add("bossbar");
                lista.add("all");
            }else if(args[1].equalsIgnoreCase("m") || args[1].equalsIgnoreCase("me") || args[1].equalsIgnoreCase("mes") || args[1].equalsIgnoreCase("mess") || args[1].equalsIgnoreCase("messa") || args[1].equalsIgnoreCase("messag") || args[1].equalsIgnoreCase("message") || args[1].equalsIgnoreCase("messages")){
                lista.add("messages");
            }else if(args[1].equalsIgnoreCase("t") || args[1].equalsIgnoreCase("ti") || args[1].equalsIgnoreCase("tit") || args[1].equalsIgnoreCase("titl") || args[1].equalsIgnoreCase("title") || args[1].equalsIgnoreCase("titles")){
                lista.add("titles");
            }else if(args[1].equalsIgnoreCase("h") || args[1].equalsIgnoreCase("ho") || args[1].equalsIgnoreCase("hot") || args[1].equalsIgnoreCase("hotb") || args[1].equalsIgnoreCase("hotba") || args[1].equalsIgnoreCase("hotbar")){
                lista.add("hotbar");
            }else if(args[1].equalsIgnoreCase("b") || args[1].equalsIgnoreCase("bo") || args[1].equalsIgnoreCase("bos") || args[1].equalsIgnoreCase("boss") || args[1].equalsIgnoreCase("bossb") || args[1].equalsIgnoreCase("bossba") || args[1].equalsIgnoreCase("bossbar")){
                lista.add("bossbar");
            }else if(args[1].equalsIgnoreCase("a") || args[1].equalsIgnoreCase("al") || args[1].equalsIgnoreCase("all")){
                lista.add("all");
            }
        }
        // The list is returned in the order the entries were added.
        return lista;
    }
}
