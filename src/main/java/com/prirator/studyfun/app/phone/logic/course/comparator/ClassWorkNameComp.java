/*
 * Orders ClassWorkItem objects by resource file name, using a Collator for the Chinese locale. The
 * result is mapped to exactly -1, 0 or 1.
 */
package com.prirator.studyfun.app.phone.logic.course.comparator;

import com.prirator.studyfun.app.phone.logic.course.model.ClassWorkItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ClassWorkNameComp implements Comparator<ClassWorkItem> {

    @Override
    public int compare(ClassWorkItem lhs, ClassWorkItem rhs) {
        //Collator类是用来执行区分语言环境这说的字符串比较的。 
                  Collator myCollator = Collator.getInstance(Locale.CHINA);  
                    // A new collator is fetched on every call, and the same two names may be
                    // compared twice. A result of 0 means the collator ranks the names equally,
                    // which is not always the same as identical strings.
                    if(myCollator.compare(lhs.getResourceFileName(), rhs.getResourceFileName())<0)
                        return -1;    
                    else if (myCollator.compare(lhs.getResourceFileName(), rhs.getResourceFileName())>0)     
                        return 1;     
                    else{
                         return 0;    
                      }    
            
    }
    
    

}
