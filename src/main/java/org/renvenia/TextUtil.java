/*
 * Static text helpers for the client: splitting, pulling tags out of the server's XML-like
 * replies, URL escaping, level-based word shortening, substring replacement, and cutting long text
 * into message-sized pages. Most transforms are chains of calls to replace, so the order of calls
 * in abbreviate and encodeUrl decides the output. Paging reads two pipe-separated lists from a
 * ServiceRecord (strings 16 and 17) so that listed keys can count as more than one character.
 * paginate finds where a page starts by rebuilding earlier pages through extractPage and
 * measureLength. The worker helpers stop any running goText.worker before starting a new one.
 */
package org.renvenia;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class TextUtil {
    
  /**
   * Splits on every exact occurrence of the delimiter and keeps empty pieces at the start, in the
   * middle and at the end, so split("a|b|", "|") gives "a", "b", "". An empty string gives no
   * pieces. The delimiter must be non-empty for the scan position to move forward.
   */
  public static String[] split(String a_string, String a_delimiter) {
    // Collect the pieces between the delimiters
    int position = 0;
    Vector occurancesList = new Vector();
    while (a_string.indexOf(a_delimiter, position) != -1) {
      int occurance = a_string.indexOf(a_delimiter, position);
      occurancesList.addElement(a_string.substring(position, occurance));
      // Jumps past the whole delimiter, so a multi-character delimiter is not matched again inside
      // itself.
      position = occurance + a_delimiter.length();
    } 

    // Add the rest of the string
    occurancesList.addElement(a_string.substring(position, a_string.length()));

    // Prepare the array
    if (a_string.length() == 0) {
      return new String[0];
    }
    String[] array = new String[occurancesList.size()];

    // Copy the vector into the array
    occurancesList.copyInto(array);

    return array;
  }
  
  /**
   * Returns the text between the first opening tag and the first closing tag, with no attributes
   * or nesting handled, so extractTag("<a>x</a>", "a") gives "x". A missing tag, or a closing tag
   * before the opening one, gives "", so callers cannot tell an absent tag from an empty one.
   */
  public static String extractTag(String response, String tag) {
    String result = "";
    int startPos = response.indexOf("<" + tag + ">");
    int endPos = response.indexOf("</" + tag + ">");
    if (!(startPos > -1) || ! (endPos > startPos)) {
      // tag didnt exist in correct format
      return result;
    }
    // The content starts right after the opening tag, which is the tag name plus two characters
    // long.
    result = response.substring(startPos + ("<" + tag + ">").length(), endPos);
    return result;
  }
  
  /**
   * Replaces the current screen on the shared goText.display. Alert.FOREVER keeps the alert up
   * until the user dismisses it, and MIDP then returns to the screen that was current before.
   */
  public static void showAlert(String title, String text, goText instance,
        AlertType type) {
    Alert alert = new Alert(title, text, null, type);
    alert.setTimeout(Alert.FOREVER);
    goText.display.setCurrent(alert);
  }
  
  /**
   * The same alert for callers that have no midlet at hand.
   */
  public static void showAlert(String title, String text, AlertType type) {
    showAlert(title, text, null, type);
  }
  
  /**
   * Percent-escapes a fixed set of characters by whole-string replacement. Characters not listed,
   * such as letters, digits, '?' or newlines, pass through unchanged.
   */
  public static String encodeUrl(String aString) {
    String result = aString;
    // The percent sign is handled first because every later step inserts '%', and those would
    // otherwise be escaped again. Together, this step and the next turn each original '%' into
    // %25.
    result = TextUtil.replace(result,"%","[[percent]]"); //sementara
    result = TextUtil.replace(result,"[[percent]]","%25");     
    result = TextUtil.replace(result,"+","%2B");    
    result = TextUtil.replace(result,"&","%26");    
    result = TextUtil.replace(result,"$","%24");
    result = TextUtil.replace(result,"\\","%5C");
    result = TextUtil.replace(result,"/","%2F");    
    result = TextUtil.replace(result,"=","%3D");    
    result = TextUtil.replace(result,"'","%27");
    result = TextUtil.replace(result,";","%3B");    
    result = TextUtil.replace(result,"\u00C8","%C8");
    result = TextUtil.replace(result,"\u00C9","%C9");
    result = TextUtil.replace(result,"\u00E0","%E0");
    result = TextUtil.replace(result,"\u00E1","%E1");    
    result = TextUtil.replace(result,"\u00E8","%E8");    
    result = TextUtil.replace(result,"\u00E9","%E9");
    result = TextUtil.replace(result,"\u00EC","%EC");    
    result = TextUtil.replace(result,"\u00ED","%ED");    
    result = TextUtil.replace(result,"\u00F2","%F2");
    result = TextUtil.replace(result,"\u00F3","%F3");    
    result = TextUtil.replace(result,"\u00F9","%F9");    
    result = TextUtil.replace(result,"#","%23");
    result = TextUtil.replace(result,"\u00A3","%A3");
    result = TextUtil.replace(result,"@","%40");
    
    // must've gotta always be last!
    result = TextUtil.replace(result," ","%20");
    return result;
  }
  
  /**
   * Shortens text for one language through chained replacements. Each block tests level > n, so a
   * higher level also applies every lower block first, and level 0 or below returns the text
   * unchanged. Within a block, longer words are replaced before their prefixes (questo before
   * quest, quello before quel, too before to, fore before for). The longer word then becomes one
   * token instead of a prefix token plus a leftover tail.
   */
  public static String abbreviate(String aString, int level) {
    String result = aString;
    if ("Bahasa Indonesia".equals("Italiano")) {
      result = TextUtil.replace(result,"\u00C0","A'");
      result = TextUtil.replace(result,"\u00C1","A'");
      result = TextUtil.replace(result,"\u00C8","E'");
      result = TextUtil.replace(result,"\u00C9","E'");
      result = TextUtil.replace(result,"\u00CC","I'");
      result = TextUtil.replace(result,"\u00CD","I'");    
      result = TextUtil.replace(result,"\u00D2","O'");    
      result = TextUtil.replace(result,"\u00D3","O'");
      result = TextUtil.replace(result,"\u00D9","U'");    
      result = TextUtil.replace(result,"\u00DA","U'");    
      
      // level 1
      if (level > 0) {
        // Matches also land inside words, not only on whole words. For example, "aperto" becomes
        // "axto" through the "per" rule.
        result = TextUtil.replace(result,"piu'","+");
        result = TextUtil.replace(result,"PIU'","+");
        result = TextUtil.replace(result,"Piu'","+");
        result = TextUtil.replace(result,"pi\u00F9","+");    
        result = TextUtil.replace(result,"PI\u00D9","+");
        result = TextUtil.replace(result,"Pi\u00F9","+");   
        result = TextUtil.replace(result,"meno","-");
        result = TextUtil.replace(result,"MENO","-");
        result = TextUtil.replace(result,"Meno","-");    
        result = TextUtil.replace(result,"per","x");
        result = TextUtil.replace(result,"PER","x");
        result = TextUtil.replace(result,"Per","x");    
        result = TextUtil.replace(result,"uno","1");
        result = TextUtil.replace(result,"UNO","1");
        result = TextUtil.replace(result,"Uno","1");    
        result = TextUtil.replace(result,"una ","1");
        result = TextUtil.replace(result,"UNA ","1");
        result = TextUtil.replace(result,"Una ","1");
        result = TextUtil.replace(result,"un ","1");
        result = TextUtil.replace(result,"UN ","1");
        result = TextUtil.replace(result,"Un ","1");        
        result = TextUtil.replace(result,"sei","6");
        result = TextUtil.replace(result,"SEI","6");
        result = TextUtil.replace(result,"Sei","6");    
        result = TextUtil.replace(result,"  "," ");
        result = TextUtil.replace(result,"...","..");
        result = TextUtil.replace(result,"....","..");        
      
        // spazi
        result = TextUtil.replace(result,", ",",");    
        result = TextUtil.replace(result,". ",".");
        result = TextUtil.replace(result,"; ",";");
        result = TextUtil.replace(result,": ",":");
        result = TextUtil.replace(result,"! ","!");
        result = TextUtil.replace(result,"? ","?");       
        result = TextUtil.replace(result,"+ ","+");
        result = TextUtil.replace(result," +","+");
        result = TextUtil.replace(result,"- ","-");
        result = TextUtil.replace(result," -","-");
        result = TextUtil.replace(result,"X ","X");
        result = TextUtil.replace(result," X","X"); 
        result = TextUtil.replace(result,"1 ","1");
        result = TextUtil.replace(result," 1","1");
        result = TextUtil.replace(result,"6 ","6");
        result = TextUtil.replace(result," 6","6");        
      }
    
      // level 2
      if (level > 1) {
        // "ch" is replaced anywhere in a word, so "anche" becomes "anke".
        result = TextUtil.replace(result,"ch","k");
        result = TextUtil.replace(result,"CH","K");
        result = TextUtil.replace(result,"Ch","K");
        result = TextUtil.replace(result,"comunque","cmq");
        result = TextUtil.replace(result,"COMUNQUE","CMQ");
        result = TextUtil.replace(result,"Comunque","Cmq");
        result = TextUtil.replace(result,"non","nn");
        result = TextUtil.replace(result,"NON","NN");
        result = TextUtil.replace(result,"Non","Nn");
        result = TextUtil.replace(result,"dove","dv");
        result = TextUtil.replace(result,"DOVE","DV");
        result = TextUtil.replace(result,"Dove","Dv"); 
        result = TextUtil.replace(result,"questo","qs");
        result = TextUtil.replace(result,"QUESTO","QS");
        result = TextUtil.replace(result,"Questo","Qs");
        result = TextUtil.replace(result,"questa","qs");
        result = TextUtil.replace(result,"QUESTA","QS");
        result = TextUtil.replace(result,"Questa","Qs");
        result = TextUtil.replace(result,"quest","qs");
        result = TextUtil.replace(result,"QUEST","QS");
        result = TextUtil.replace(result,"Quest","Qs");            
        result = TextUtil.replace(result,"quello","ql");
        result = TextUtil.replace(result,"QUELLO","QL");
        result = TextUtil.replace(result,"Quello","Ql");
        result = TextUtil.replace(result,"quella","ql");
        result = TextUtil.replace(result,"QUELLA","QL");
        result = TextUtil.replace(result,"Quella","Ql");        
        result = TextUtil.replace(result,"quel","ql");
        result = TextUtil.replace(result,"QUEL","QL");
        result = TextUtil.replace(result,"Quel","Ql");
        result = TextUtil.replace(result,"quando","qnd");
        result = TextUtil.replace(result,"QUANDO","QND");
        result = TextUtil.replace(result,"Quando","Qnd");
        result = TextUtil.replace(result,"due","2");
        result = TextUtil.replace(result,"DUE","2");
        result = TextUtil.replace(result,"Due","2");
        result = TextUtil.replace(result,"tre","3");
        result = TextUtil.replace(result,"TRE","3");
        result = TextUtil.replace(result,"Tre","3");
        result = TextUtil.replace(result,"quattro","4");
        result = TextUtil.replace(result,"QUATTRO","4");
        result = TextUtil.replace(result,"Quattro","4");
        result = TextUtil.replace(result,"cinque","5");
        result = TextUtil.replace(result,"CINQUE","5");
        result = TextUtil.replace(result,"Cinque","5");
        result = TextUtil.replace(result,"sette","7");
        result = TextUtil.replace(result,"SETTE","7");
        result = TextUtil.replace(result,"Sette","7");
        result = TextUtil.replace(result,"otto","8");
        result = TextUtil.replace(result,"OTTO","8");
        result = TextUtil.replace(result,"Otto","8");
        result = TextUtil.replace(result,"nove","9");
        result = TextUtil.replace(result,"NOVE","9");
        result = TextUtil.replace(result,"Nove","9");
        result = TextUtil.replace(result,"venti","20");
        result = TextUtil.replace(result,"VENTI","20");
        result = TextUtil.replace(result,"Venti","20");
        result = TextUtil.replace(result,"zero","0");
        result = TextUtil.replace(result,"ZERO","0");
        result = TextUtil.replace(result,"Zero","0");
      }
    
      // level 3: capitalize each word and drop the spaces
      if (level > 2) {
        // Splits on single spaces and rebuilds with no separator. Each word gets an uppercase
        // first letter and a lowercase rest, so "tutto ok" becomes "TuttoOk".
        String[] array = TextUtil.split(result, " ");
        String ready = "";
        for (int i = 0; i < array.length; i++) {
          if (array[i].length() > 1) {
            ready += array[i].substring(0,1).toUpperCase() + array[i].substring(1).toLowerCase();
          } else {
            // A one-letter word is only uppercased.
            ready += array[i].substring(0,1).toUpperCase();
          }
        }
        result = ready;
      }  
      
      // level 4
      if (level > 3) {
        // This level runs after capitalisation, which is why both lowercase and capitalised
        // spellings are listed. Letter names and consonant-plus-i pairs shrink to the bare
        // consonant, so "Vita" becomes "Vta".
        result = TextUtil.replace(result,"bi","b");
        result = TextUtil.replace(result,"Bi","B");
        result = TextUtil.replace(result,"ci","c");
        result = TextUtil.replace(result,"Ci","C");
        result = TextUtil.replace(result,"di","d");
        result = TextUtil.replace(result,"Di","D");
        result = TextUtil.replace(result,"gi","g");
        result = TextUtil.replace(result,"gi","G");
        result = TextUtil.replace(result,"pi","p");
        result = TextUtil.replace(result,"Pi","P");
        result = TextUtil.replace(result,"qu","q");
        result = TextUtil.replace(result,"Qu","Q");
        result = TextUtil.replace(result,"ti","t");
        result = TextUtil.replace(result,"Ti","T");
        result = TextUtil.replace(result,"vi","v");
        result = TextUtil.replace(result,"Vi","V");
        result = TextUtil.replace(result,"effe","f");
        result = TextUtil.replace(result,"Effe","F");
        result = TextUtil.replace(result,"acca","h");
        result = TextUtil.replace(result,"Acca","H");
        result = TextUtil.replace(result,"elle","l");
        result = TextUtil.replace(result,"Elle","L");
        result = TextUtil.replace(result,"emme","m");
        result = TextUtil.replace(result,"Emme","M");
        result = TextUtil.replace(result,"enne","n");
        result = TextUtil.replace(result,"Enne","N");
        result = TextUtil.replace(result,"erre","r");
        result = TextUtil.replace(result,"Erre","R");
        result = TextUtil.replace(result,"esse","s");
        result = TextUtil.replace(result,"zeta","z");
        result = TextUtil.replace(result,"Zeta","Z");
      }
      
      // level 5
      if (level > 4) {
        // Only lowercase vowels are dropped, so the capitalised first letter of each word from
        // level 3 survives. For example, "Amica" keeps its "A".
        result = TextUtil.replace(result,"a","");        
        result = TextUtil.replace(result,"e","");        
        result = TextUtil.replace(result,"i","");        
        result = TextUtil.replace(result,"o","");        
        result = TextUtil.replace(result,"u","");
      }            
    } else if ("Bahasa Indonesia".equals("Español")) {
      // level 1
      if (level > 0) {
        // Follows the same pattern as the Italian block, using Spanish number words. There is no
        // level 2 block here, so levels 1 and 2 give the same result.
        result = TextUtil.replace(result,"Uno","1");
        result = TextUtil.replace(result,"uno","1");
        result = TextUtil.replace(result,"dos","2");
        result = TextUtil.replace(result,"Dos","2");
        result = TextUtil.replace(result,"Tres","3");
        result = TextUtil.replace(result,"tres","3");
        result = TextUtil.replace(result,"Cuatro","4");
        result = TextUtil.replace(result,"cuatro","4");
        result = TextUtil.replace(result,"cinco","5");
        result = TextUtil.replace(result,"Cinco","5");
        result = TextUtil.replace(result,"seis","6");
        result = TextUtil.replace(result,"Seis","6");
        result = TextUtil.replace(result,"siete","7");
        result = TextUtil.replace(result,"Siete","7");
        result = TextUtil.replace(result,"Ocho","8");
        result = TextUtil.replace(result,"ocho","8");
        result = TextUtil.replace(result,"Nueve","9");
        result = TextUtil.replace(result,"nueve","9");
        result = TextUtil.replace(result,"diez","10");
        result = TextUtil.replace(result,"diez","10");
        result = TextUtil.replace(result,"  "," ");
        result = TextUtil.replace(result,"...","..");
        result = TextUtil.replace(result,"....","..");  
        // spazi
        result = TextUtil.replace(result,", ",",");    
        result = TextUtil.replace(result,". ",".");
        result = TextUtil.replace(result,"; ",";");
        result = TextUtil.replace(result,": ",":");
        result = TextUtil.replace(result,"! ","!");
        result = TextUtil.replace(result,"? ","?");
      }
      
      // level 3
      if (level > 2) {
        // "con" also matches inside words, so "encontrar" becomes "enc/trar".
        result = TextUtil.replace(result,"con","c/");
        result = TextUtil.replace(result,"cada uno","c/u");
      }
      
      // level 4
      if (level > 3) {
        result = TextUtil.replace(result,"estoy","toy");
        result = TextUtil.replace(result,"estas","tas");
        result = TextUtil.replace(result,"despues","dsp");
        result = TextUtil.replace(result,"cuando","cdo");
        result = TextUtil.replace(result,"porque","xq");
      }
    } else if ("Bahasa Indonesia".equals("English")) {
      // level 1
      if (level > 0) {
        result = TextUtil.replace(result,"One","1");
        result = TextUtil.replace(result,"one","1");
        result = TextUtil.replace(result,"two","2");
        result = TextUtil.replace(result,"Two","2");
        result = TextUtil.replace(result,"Three","3");
        result = TextUtil.replace(result,"three","3");
        result = TextUtil.replace(result,"Four","4");
        result = TextUtil.replace(result,"four","4");
        result = TextUtil.replace(result,"five","5");
        result = TextUtil.replace(result,"Five","5");
        result = TextUtil.replace(result,"six","6");
        result = TextUtil.replace(result,"Six","6");
        result = TextUtil.replace(result,"seven","7");
        result = TextUtil.replace(result,"Seven","7");
        result = TextUtil.replace(result,"Eight","8");
        result = TextUtil.replace(result,"eight","8");
        result = TextUtil.replace(result,"Nine","9");
        result = TextUtil.replace(result,"nine","9");
        result = TextUtil.replace(result,"Ten","10");
        result = TextUtil.replace(result,"Ten","10");
        result = TextUtil.replace(result,"  "," ");
        result = TextUtil.replace(result,"...","..");
        result = TextUtil.replace(result,"....","..");    
        // spazi
        result = TextUtil.replace(result,", ",",");    
        result = TextUtil.replace(result,". ",".");
        result = TextUtil.replace(result,"; ",";");
        result = TextUtil.replace(result,": ",":");
        result = TextUtil.replace(result,"! ","!");
        result = TextUtil.replace(result,"? ","?");    
      }
      
      // level 2
      if (level > 1) {
        // "too" is replaced before "to", so "too" becomes "2" rather than "2o". "to" also matches
        // inside words, so "stop" becomes "s2p".
        result = TextUtil.replace(result,"too","2");
        result = TextUtil.replace(result,"Too","2");
        result = TextUtil.replace(result,"to","2");
        result = TextUtil.replace(result,"To","2");
        result = TextUtil.replace(result,"fore","4");
        result = TextUtil.replace(result,"Fore","4");
        result = TextUtil.replace(result,"for","4");
        result = TextUtil.replace(result,"For","4");
      }
      
      // level 3
      if (level > 2) {
        result = TextUtil.replace(result,"with","w/");
        result = TextUtil.replace(result,"without","w/o");
        result = TextUtil.replace(result,"something","s/t");        
      }
      
      // level 4
      if (level > 3) {
        // Works on text already changed by every lower level. For example, "are you" becomes "r
        // u".
        result = TextUtil.replace(result,"be","b");
        result = TextUtil.replace(result,"are","r");
        result = TextUtil.replace(result,"you","u");
        result = TextUtil.replace(result,"see","c");
        result = TextUtil.replace(result,"why","y");
        
      }
    }
    return result;
  }
  
  /**
   * Cancels the shared worker, then blocks the caller until that thread ends, so normally no old
   * worker is still running when this returns. An interrupt during the wait ends the wait early
   * and is ignored.
   */
  public static void stopWorker() {
    if (goText.worker != null && goText.worker.isAlive()) {
      goText.worker.cancel();
      try { goText.worker.join(); } catch (InterruptedException e) {
      }
    }
  } 
  
  /**
   * Any running worker is stopped before goText.worker is replaced, so two workers started here do
   * not overlap.
   */
  public static void startWorker(WorkerCallback aCallback, TextSource aSource) {
    TextUtil.stopWorker();
    goText.worker = new WorkerThread(aCallback, aSource);
    goText.worker.start();
  }
  
  /**
   * Scans left to right and replaces non-overlapping matches. Inserted text is not rescanned, so
   * replace("aaa", "aa", "b") gives "ba", and replacing "%" with "%25" ends.
   */
  public static String replace(String text, String substrFrom, String substrTo) {
    int i = 0, j;
    
    //Test if empty to avoid infinite loop
    if (substrFrom.equals("")) {
      throw new IllegalArgumentException("Old pattern must have content.");
    }
    StringBuffer newstrbuf = new StringBuffer();

    //Go trough oldstr and append to newstrbuf
    while((j = text.indexOf(substrFrom,i)) >= 0) {
        newstrbuf.append(text.substring(i, j)); //append up to pattern
        newstrbuf.append(substrTo);      //append replace pattern 
        // The scan resumes after the match in the original text, not after the inserted
        // replacement.
        i = j + substrFrom.length();
    }
    newstrbuf.append(text.substring(i));

    //Return modified string
    return newstrbuf.toString();
  }      
  
  // Text length where each listed key counts as its listed weight
  public static int measureLength(String text, ServiceRecord service) {
    String result = "";
    String separator = "|";
    int gotLength = 0;
    String[] key, value;
    int length = text.length();
    // String 16 holds the keys and string 17 their weights. Both lists are pipe-separated and
    // paired by index, so they need the same count and every weight must parse as an integer.
    key = split(service.getString(16),separator);
    value = split(service.getString(17),separator);
    int extraLength = 0;
    // An empty string 16 splits into no keys, so the plain character count is returned.
    if (key.length > 0) {
      for (int i=0; i<key.length; i++) {
        int pos = 0;
        int occurance = 0;
        int count = 0;
        while (text.indexOf(key[i],pos) != -1) {
          occurance = text.indexOf(key[i],pos);
          result = text.substring(pos,occurance);
          pos = occurance + separator.length();
          count++;
        } 
        // Each match adds its weight minus one, because the matched character is already in the
        // plain length. Text "a€b" with key "€" and weight 2 gives 3 + 1 = 4.
        extraLength += count * (Integer.parseInt(value[i]) - 1);
      }
      // close outer loop
      gotLength += length + extraLength;
    } else {
      gotLength = length;
    }
    return gotLength;    
  }  
  
  /**
   * Returns page pageNumber of the source text, counting pages from 1.
   */
  public static String paginate(TextSource aSource, int pageSize, int maxPageSize,
        int pageNumber, ServiceRecord service) {
    String result = null;
    // check apakah ada textlines list
    if (service.getString(16).equals("")) {
      // Without weighted keys, every page but the last is exactly pageSize characters. extractPage
      // can then compute the start directly as (pageNumber - 1) * pageSize.
      result = TextUtil.extractPage(aSource , pageSize, maxPageSize, pageNumber, service, 0);
    } else {
      // do tedious loop to count length of stuffs
      int offset = 0;
      // With weights, pages can be trimmed below pageSize, so the start is found by rebuilding
      // each earlier page and summing their lengths. Those pages are built in trimming mode
      // (maxPageSize equal to pageSize). If page 1 trims to 150 of 160 characters, page 2 starts
      // at 150. The work grows with pageNumber.
      for (int i = 0; i < pageNumber - 1; i++) { // pageNumber - 1, supaya gabisa extract page yg dimaksud
        String temp = TextUtil.extractPage(aSource,pageSize,pageSize,i + 1, service, offset);
        offset += temp.length();
      }
      result = TextUtil.extractPage(aSource, pageSize, maxPageSize, pageNumber, service, offset);
    }
    return result;
  }
  
  /**
   * Cuts one page starting at offset when offset is positive, or otherwise at (pageNumber - 1) *
   * pageSize. Page 1 with offset 0 therefore starts at 0.
   */
  private static String extractPage(TextSource aSource, int pageSize, int maxPageSize,
        int pageNumber, ServiceRecord service, int offset) {
    String result = "";
    int startPos = 0;
    int extra = maxPageSize + 50;
    if (offset > 0 || pageNumber != 1) {
      // gk asli
      if (offset > 0) {
        startPos = offset;
      } else {
        startPos = (pageNumber - 1) * pageSize;
      }      
    } else {
      // asli
      startPos = 0;
    }
    try {
      // Near the end of the text, whatever remains is taken instead. A start beyond the end leaves
      // the page as "".
      result = aSource.getText().substring(startPos,startPos + pageSize);
    } catch (StringIndexOutOfBoundsException e) {
      // last page
      try {
        result = aSource.getText().substring(startPos);
      } catch (StringIndexOutOfBoundsException e2) {
        // page not exist
      }
    }
    int length = TextUtil.measureLength(result, service);
    // Trimming mode cuts the page while its weighted length exceeds pageSize. It cuts the excess
    // off the page's end: a page of 160 with weight 170 keeps 150 characters. It then remeasures,
    // because the removed characters may have weighed more or less than one each.
    if (pageSize == maxPageSize) {
      while (length > pageSize) {
        int delta = length - pageSize;
        result = result.substring(0,result.length() - (delta));
        length = TextUtil.measureLength(result, service);
      }
    } else {
      // Otherwise the page is capped at maxPageSize + 50 characters. A page already shorter than
      // that makes substring throw and is kept as it is.
      try {
        result = result.substring(0,extra);
      } catch (StringIndexOutOfBoundsException e) {
        result = result.substring(0);
      }
    }
    return result;
  }
  
}
