/*
 * Orders CourseWareItem objects by resource file name with a Chinese-locale Collator, returning
 * -1, 0 or 1.
 */
package com.prirator.studyfun.app.phone.logic.course.comparator;

import com.prirator.studyfun.app.phone.logic.course.model.CourseWareItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CourseWareNameComp implements Comparator<CourseWareItem>{

    @Override
    public int compare(CourseWareItem lhs, CourseWareItem rhs) {
        //Collator类是用来执行区分语言环境这说的字符串比较的。 
        Collator myCollator = Collator.getInstance(Locale.CHINA);  
          // The first comparison settles "less than"; only otherwise is the second run, to tell
          // "greater than" from "equal".
          if(myCollator.compare(lhs.getResourceFileName(), rhs.getResourceFileName())<0)
              return -1;    
          else if (myCollator.compare(lhs.getResourceFileName(), rhs.getResourceFileName())>0)     
              return 1;     
          else{
               return 0;    
            }      
    }
}
