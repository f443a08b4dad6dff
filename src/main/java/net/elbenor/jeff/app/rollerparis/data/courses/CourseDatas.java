/*
 * Gson root for the course JSON, whose randonnees array fills the course list.
 */
package net.elbenor.jeff.app.rollerparis.data.courses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CourseDatas
{
    @SerializedName( value = "randonnees" )
    public ArrayList<CourseData> m_arrCourseData;
}
