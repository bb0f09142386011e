/*
 * Simulates cart operations: each method sleeps 50 to 149 milliseconds, and checkout and addToCart
 * first print the total they are given.
 */
package com.java.acme;

import java.util.Random;

public class Cart 
{
	public void checkout(int cartTotal)
	{
    System.out.println("cartTotal: " + cartTotal);
    
    Random rand = new Random(); 
    int randomInt = rand.nextInt(100);

    try {
      // nextInt(100) gives 0 to 99, so a draw of 37 sleeps 87 ms.
      Thread.sleep(50 + randomInt);
    } catch (InterruptedException ex) {
      // Restores the interrupt flag so code later on this thread can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }

  public void getCart()
  {
    Random rand = new Random(); 
    int randomInt = rand.nextInt(100);

    try {
      Thread.sleep(50 + randomInt);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

  public void addToCart(int cartTotal)
  {
    System.out.println("cartTotal: " + cartTotal);
    
    Random rand = new Random(); 
    int randomInt = rand.nextInt(100);

    try {
      Thread.sleep(50 + randomInt);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

}
