/*
 * Declares an empty class that carries no fields or behaviour.
 */
package com.renleren.doing.resultentity;

public class Author_info {

}
