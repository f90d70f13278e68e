/*
 * Holds one student's row in a report card as mapped by Gson. It carries grade strings for each
 * assessment, parent approval and message, a teacher comment, a missExam code and a table of
 * selection values. isChecked and missExamOriginal have no Gson annotations and hold local state.
 * selectionValue is private and reached through a getter that creates an empty table on first use.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Hashtable;

public class PumpkinCardDetail {
    @Expose @SerializedName("reportCardDetail_id")      public long reportCardDetail_id;
    @Expose @SerializedName("reportCard_id")            public long reportCard_id;
    @Expose @SerializedName("parent_id")                public long parent_id;
    /**
     * Together with missExam, this decides isEditable.
     */
    @Expose @SerializedName("approved")                 public boolean approved;
    @Expose @SerializedName("parentMsg")                public String parentMsg;
    @Expose @SerializedName("parentReviewTime")         public Date parentReviewTime;
    @Expose @SerializedName("student_id")               public long student_id;
    @Expose @SerializedName("studentName")              public String studentName;
    @Expose @SerializedName("written")                  public String written;
    @Expose @SerializedName("quiz")                     public String quiz;
    @Expose @SerializedName("speeches")                 public String speeches;
    @Expose @SerializedName("oral")                     public String oral;
    @Expose @SerializedName("participation")            public String participation;
    @Expose @SerializedName("homework1")                public String homework1;
    @Expose @SerializedName("homework2")                public String homework2;
    @Expose @SerializedName("midterm_test")             public String midterm_test;
    @Expose @SerializedName("final_test")               public String final_test;
    /**
     * The JSON key "final" is mapped to finalGrade because final is a reserved word in Java.
     */
    @Expose @SerializedName("final")                    public String finalGrade;
    @Expose @SerializedName("avg")                      public String avg;
    @Expose @SerializedName("classAvg")                 public String classAvg;
    /**
     * Can be null after parsing when the key is absent, so read it through getSelectionValue.
     */
    @Expose @SerializedName("selectionValue")           private Hashtable<String, Integer> selectionValue;
    @Expose @SerializedName("teacherComment")           public String teacherComment;
    @Expose @SerializedName("approveReviewMsg_id")      public long approveReviewMsg_id;
    @Expose @SerializedName("missExam")                 public int missExam;
    public boolean isChecked;
    /**
     * Filled from missExam by PumpkinCard.fillMissExamOriginalValue.
     */
    public int missExamOriginal;

    /**
     * Creates and stores an empty Hashtable when the field is null, so callers always get a
     * non-null table and their puts stay in this detail.
     */
    public Hashtable<String, Integer> getSelectionValue() {
        if(selectionValue==null){
            selectionValue= new Hashtable<>();
        }
        return selectionValue;
    }

    /**
     * Accepts null. The next getSelectionValue call then replaces it with a fresh empty table.
     */
    public void setSelectionValue(Hashtable<String, Integer> selectionValue) {
        this.selectionValue = selectionValue;
    }

    /**
     * Editable while not approved. After approval, it is editable only when missExam equals 2. For
     * example, approved=true with missExam=1 gives false, and approved=false with any missExam
     * gives true.
     */
    public boolean isEditable(){
        if(!approved){
            return true;
        }else if(missExam==2){
            return true;
        }else{
            return false;
        }
    }
}
