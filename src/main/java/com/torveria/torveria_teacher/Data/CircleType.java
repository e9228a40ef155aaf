/*
 * Common base for a post's content, so that CircleData can hold image or video content in one
 * field.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;

import java.io.Serializable;

public abstract class CircleType extends Bean implements RequestData, Serializable {
}
