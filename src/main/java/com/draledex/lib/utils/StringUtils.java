package com.draledex.lib.utils;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public abstract class StringUtils {

    public static String getSmallImageUrl(String url){
        // Every "xxxx" in the URL is replaced. A null or empty URL gives "".
        return url != null && !url.isEmpty() ? url.replace("xxxx", "small") : "";
    }

    public static String getWallImageUrl(String url){
        return url != null && !url.isEmpty() ? url.replace("xxxx", "sm") : "";
    }

    public static String getTheBiggestImageUrl(String url){
        // Turns a "/sm_" or "/small_" name into the "/xxxx_" template. ".../sm_a.jpg" becomes
        // ".../xxxx_a.jpg", which getBigImageUrl() then makes ".../big_a.jpg".
        return url!= null && !url.isEmpty() ? url.contains("sm_") ? url.replace("/sm_", "/xxxx_") : url.replace("/small_", "/xxxx_") : "";
    }

    public static String getBigImageUrl(String url){
        return url != null && !url.isEmpty() ? url.replace("xxxx", "big") : "";
    }

    private final static Vector<String> map =  initMap();
    private final static String _CHAR ="ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
            +"abcdefghijklmnopqrstuvwxyz";
    private final static int MIN = 0xC0;
    private final static int MAX = 0xFF;

    private static Vector<String> initMap() {
        Vector<String> map = new Vector<String>();

        map.add("A"); //00C0
        map.add("A"); //00C1
        map.add("A"); //00C2
        map.add("A"); //00C3
        map.add("A"); //00C4
        map.add("A"); //00C5
        map.add("AE"); //00C6
        map.add("C"); //00C7
        map.add("E"); //00C8
        map.add("E"); //00C9
        map.add("E"); //00CA
        map.add("E"); //00CB
        map.add("I"); //00CC
        map.add("I"); //00CD
        map.add("I"); //00CE
        map.add("I"); //00CF

        map.add("D"); //00D0
        map.add("N"); //00D1
        map.add("O");//00D2
        map.add("O");//00D3
        map.add("O");//00D4
        map.add("O");//00D5
        map.add("O");//00D6
        map.add("*");//00D7
        map.add("0");//00D8
        map.add("U"); //00D9
        map.add("U"); //00DA
        map.add("U"); //00DB
        map.add("U"); //00DC
        map.add("Y"); //00DD
        map.add("\ufffd"); //00DE
        map.add("B"); //00DF

        map.add("a"); //00E0
        map.add("a"); //00E1
        map.add("a"); //00E2
        map.add("a"); //00E3
        map.add("a"); //00E4
        map.add("a"); //00E5
        map.add("ae"); //00E6
        map.add("c"); //00E7
        map.add("e"); //00E8
        map.add("e"); //00E9
        map.add("e"); //00EA
        map.add("e"); //00EB
        map.add("i"); //00EC
        map.add("i"); //00ED
        map.add("i"); //00EE
        map.add("i"); //00EF

        map.add("d"); //00F0
        map.add("n"); //00F1
        map.add("o"); //00F2
        map.add("o"); //00F3
        map.add("o"); //00F4
        map.add("o"); //00F5
        map.add("o"); //00F6
        map.add("/"); //00F7
        map.add("0"); //00F8
        map.add("u"); //00F9
        map.add("u"); //00FA
        map.add("u"); //00FB
        map.add("u"); //00FC
        map.add("y"); //00FD
        map.add("\ufffd"); //00FE
        map.add("y"); //00FF
        map.add("y");

        return map;
    }

    /**
     * Permet de remplacer les accents evec leurs équivalents sans accent
     * @return String l'expression sans accent.
     */
    public static String sansAccent(final String exp){
        StringBuilder buf= new StringBuilder(exp);
        int i=0;

        // walk backwards so multi-letter replacements don't shift the indices still to visit
        for (i = buf.length()-1;i>=0;i--){
            int x = exp.charAt(i);
            if (x<MIN || x>MAX) continue;

            // The table index is the code point minus 0xC0, e.g. 0xE9 gives index 41, whose entry
            // is "e". Characters outside 0xC0..0xFF are left as is.
            buf.replace(i, i+1, map.get(x-MIN));
        }

        return buf.toString();
    }

    /**
     * Stringify a list of argument
     * @return String
     */
    public static String explode(List inputArray, String glue, String template){
        int size = inputArray.size();
        boolean first = true;
        StringBuilder output = new StringBuilder();

        // Example: [1, 2] with glue "," and template "'" gives "'1', '2'". An empty list gives "".
        for (int i = 0; i<size; i++) {
            if (first) {
                output.append(template);
                output.append(inputArray.get(i).toString());
                output.append(template);
                first=false;
            } else {
                output.append(glue);
                output.append(" ");
                output.append(template);
                output.append(inputArray.get(i).toString());
                output.append(template);
            }
        }

        return output.toString();
    }

    /**
     * Get random integer
     * @return integer
     */
    private static int getRandomNumber() {
        // The result stays within 0..61, always a valid index into _CHAR.
        return new Random().nextInt(62);
    }

    /**
     * Get randomly a string
     */
    public static String getRandomString(int size){

        StringBuilder buf = new StringBuilder();
        for(int i=0; i<size; i++){
            buf.append(_CHAR.charAt(getRandomNumber()));
        }

        return buf.toString();
    }

    /**
     * Remplace la dernière occurence du text cherché
     */
    public static String replaceLast(String line , String find, String replace) {
        // find is treated as a regex. (?s) lets '.' cross newlines, so the lookahead checks the
        // whole remainder. For example, replaceLast("a-b-c", "-", "+") gives "a-b+c".
        return line.replaceFirst("(?s)"+find+"(?!.*?"+find+")", replace);

    }
}
