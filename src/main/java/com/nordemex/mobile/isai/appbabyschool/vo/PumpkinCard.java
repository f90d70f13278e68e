/*
 * Holds a report card as mapped by Gson: its per-student details plus selection and skill lists.
 * userId and apiToken carry no Gson annotations and are set locally. fillValue takes over another
 * card's data, fillMissExamOriginalValue snapshots each detail's missExam, and isApproved tells
 * whether any detail is approved.
 */
package com.nordemex.mobile.isai.appbabyschool.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PumpkinCard {
    @Expose @SerializedName("reportCard_id")    public long reportCard_id;
    @Expose @SerializedName("school_id")        public long school_id;
    @Expose @SerializedName("name")             public String name;
    @Expose @SerializedName("schoolCourse_id")  public long schoolCourse_id;
    @Expose @SerializedName("courseName")       public String courseName;
    @Expose @SerializedName("examDate")         public Date examDate;
    @Expose @SerializedName("issueTime")        public Date issueTime;
    @Expose @SerializedName("isExist")          public int isExist;
    @Expose @SerializedName("detailList")       public List<PumpkinCardDetail> detailList = null;
    @Expose @SerializedName("selectionList")    public List<PumpkinCardSelection> selectionList = null;
    @Expose @SerializedName("skillNameList")    public List<String> skillNameList = null;
    /**
     * Not copied by fillValue, so it survives a refresh from another card.
     */
    public long userId;
    public String apiToken;

    /**
     * Copies missExam into missExamOriginal for every detail, keeping the value as it was when
     * loaded. Does nothing when detailList is null.
     */
    public void fillMissExamOriginalValue(){
        if(detailList != null){
            for(PumpkinCardDetail detail: detailList){
                detail.missExamOriginal = detail.missExam;
            }
        }
    }

    /**
     * Copies the mapped fields from source except isExist, and keeps this card's userId and
     * apiToken. The lists are shared rather than copied, so changes to details also show in source.
     */
    public void fillValue(PumpkinCard source){
        reportCard_id=source.reportCard_id;
        school_id=source.school_id;
        name=source.name;
        schoolCourse_id=source.schoolCourse_id;
        courseName=source.courseName;
        examDate=source.examDate;
        issueTime=source.issueTime;
        detailList=source.detailList;
        selectionList=source.selectionList;
        skillNameList=source.skillNameList;
    }

    /**
     * Returns true at the first approved detail. Returns false for a null or empty list, or when
     * no detail is approved.
     */
    public boolean isApproved(){
        if(detailList==null)return false;
        for(PumpkinCardDetail detail: detailList){
            if(detail.approved)return true;
        }
        return false;
    }
}
