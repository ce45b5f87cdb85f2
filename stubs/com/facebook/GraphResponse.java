// Facebook login stand-in: no Facebook here.
package com.facebook;

public class GraphResponse {
}
