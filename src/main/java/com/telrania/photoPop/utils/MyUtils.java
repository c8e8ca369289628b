package com.telrania.photoPop.utils;

/** The app's helper holder; FinalActivity keeps a field of it and calls nothing on it. */
public class MyUtils {
}
