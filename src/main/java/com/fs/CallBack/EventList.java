/*
 * Queues JavaScript statements that call a callback with one string argument, and every access
 * synchronizes on the list. push wraps args in single quotes after turning ' into ", so
 * push("f","a'b") queues f('a"b');, while null or empty args queues f();. pushFun wraps function
 * source in parentheses and passes args in double quotes after turning " into '.
 */
package com.fs.CallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventList {

    private List<String> list = new ArrayList<String>();


    public void push(String fun, String args) {

        synchronized (list) {
            if (args != null && !args.equals("")) {
                list.add(fun + "(\'" + args.replace("\'", "\"") + "\');");
            } else {
                list.add(fun + "();");
            }
        }

    }

    public void pushFun(String fun, String args) {

        String str = "";

        synchronized (list) {

            str += "(" + fun;

            // strip line comments from the function, not from its argument
            Pattern p = Pattern.compile("(//.*?\\\r\\\n)|(//.*?\\\n)");
            Matcher m = p.matcher(str);
            while (m.find()) {
                String v = m.group();
                str = str.replace(v, "");
            }

            str += ")(";

            if (args != null) {
                str += "\"" + args.replace("\"", "\'") + "\"";
            }

            str += ");";

            list.add(str);
        }

    }



    /**
     * Removes the oldest statement; throws IndexOutOfBoundsException when the queue is empty.
     */
    public String pop() {
        synchronized (list) {
            return list.remove(0);
        }

    }
}
