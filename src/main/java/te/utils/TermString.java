/*
 * Static helpers that trim trailing characters from a string, test it against a pattern, and split
 * it into terms or collect pattern groups. The methods share one static matcher field, which every
 * call replaces. Results are built as raw Vectors.
 */
package te.utils;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TermString {
    private static Pattern termPattern=Pattern.compile("");
    private static Pattern myPattern=Pattern.compile("");

    /**
     * Shared by getTerm and getTerms; each call overwrites it before use, so it holds no state
     * between calls.
     */
    private static Matcher matcher= null;

    public static String getTerm(String str) {
       //Stoppzeichen am String-Ende normalisieren
       while (str.endsWith("")&& str.length()>=2){
            str=str.substring(0,str.length()-1);
        }

        if (str.endsWith("") && str.length()>=2){
               str=str.substring(0,str.length()-1);
        }
       // Returns the trimmed string itself on a match and null otherwise.
       matcher=termPattern.matcher(str);
       if (matcher.find()){
            return str;
       }
       return null;
    }

    public static List getTerms(String str){
       //Stoppzeichen am String-Ende normalisieren
       while (str.endsWith("")&& str.length()>=2){
            str=str.substring(0,str.length()-1);
        }
        //Stoppzeichen am String-Ende normalisieren
       while (str.endsWith("")&& str.length()>=2){
            str=str.substring(0,str.length()-1);
        }
        //Stoppzeichen am String-Ende normalisieren
        if (str.endsWith("") && str.length()>=2){
               str=str.substring(0,str.length()-1);
        }
        // Without a match the caller gets an empty Vector, never null.
        matcher=termPattern.matcher(str);
        if (matcher.find()){
               List ret=new Vector();
               //zuerst am ersten Trennzeichen aufteilen
               StringTokenizer st2= new StringTokenizer(str,"");
               // The first delimiter set wins only when it produces more than one token; otherwise
               // the string is split again with the second set.
               if (st2.countTokens()>1){
                    while(st2.hasMoreTokens()){
                       ret.add(st2.nextToken());
                    }
                    return ret;
               }
               //sonst am zweiten Trennzeichen aufteilen
               StringTokenizer st=new StringTokenizer(str,"");
               while(st.hasMoreTokens()){
                       ret.add(st.nextToken());
               }
               return ret;
            }

       return new Vector();
    }

    public static Vector crackInWords(String str){
       Vector resStrVec= new Vector();
       // The appended line break lets the last word be matched like the others; each match adds
       // its first group to the result in order.
       str=str+"\n";
       Matcher m= myPattern.matcher(str);
       while(m.find()){
            resStrVec.add(m.group(1));
       }
       return resStrVec;
    }


}
