/*
 * Groups parameters by execution order. Each element of the wrapped vector holds one order's
 * Parameters, and a flat index runs through the orders in sequence. Lookups by flat index, by
 * name, or by parent, name and formula flag scan the orders from first to last. getOrder and
 * getParamIndex convert between a flat index and an order.
 */
package sellerio.common.param;

import java.util.Vector;

public class OrderedParameterSet implements Parameters {
   
   Vector orderedParamSet = null;
   
   /**
    * The vector is kept as given, not copied, so remove also changes the caller's vector.
    */
   public OrderedParameterSet(Vector orderedParamSet) {
      this.orderedParamSet = orderedParamSet;
   }
   
   
   /**
    * Subtracts each earlier order's size from index until one order is big enough; with order
    * sizes 2 and 3, index 3 becomes index 1 of order 1. Returns null past the last parameter.
    */
   @Override
   public Param get(int index) {
      
      for(int order=0; order<orderedParamSet.size(); order++) {
         
         if(getParamsAt(order).size() > index)
            return getParamsAt(order).get(index);
         index -= getParamsAt(order).size();
      }
      
      return null;
   }
   
   
   public Parameters getParamsAt(int order) {
      return (Parameters)orderedParamSet.get(order);
   }
   
   public Param get(int order, int index) {
      return getParamsAt(order).get(index);
   }

   
   /**
    * Returns the first match in order sequence, or null if none matches.
    */
   @Override
   public Param get(String parent, String name, boolean isFormula) {
      
      for(int i=0; i<orderedParamSet.size(); i++) {
         
         Parameters params = getParamsAt(i);
         
         for(int j=0; j<params.size(); j++) {
            
            Param param = params.get(j);
            
            if(param.parent().equals(parent) && param.name().equals(name)
                  && param.isFormulaParam()==isFormula)
               return param;
         }
      }
      
      return null;
   }
   
   
   @Override
   public Parameters get(String name) {
      
      ParameterSet pset = new ParameterSet();
      
      for(int i=0; i<orderedParamSet.size(); i++) {
         
         Parameters params = getParamsAt(i);
         
         for(int j=0; j<params.size(); j++) {
            
            Param param = params.get(j);
            
            if(param.name().equals(name))
               pset.add(param);
         }
      }
      return pset;
   }
   
   
   public int getParamCount() {
      
      int size = 0;
      
      for(int i=0; i<orderedParamSet.size(); i++)
         size += getParamsAt(i).size();
      
      return size;
   }
   
   
   public int getOrderCount() {
      return orderedParamSet.size();
   }
   
   
   @Override
   public int size() {
      return getParamCount();
   }
   
   
   public Parameters get(int order, String name) {
      
      ParameterSet pset = new ParameterSet();
      Parameters params = getParamsAt(order);
      
      for(int j=0; j<params.size(); j++) {
         
         Param param = params.get(j);
         
         if(param.name().equals(name))
            pset.add(param);
      }
      return pset;
   }
   
   
   /**
    * Inverse of get(int): with sizes 2 and 3, index 3 gives order 1. An index past every parameter
    * returns the order count.
    */
   public int getOrder(int index) {
      
      int i=0;
      for(int len=getParamsAt(i).size(); index>=len; len=getParamsAt(i).size()) {
         
         index -= len;
         
         if(++i==getOrderCount())
            return i;
      }
      
      return i;
   }
   
   /**
    * ct ends equal to each order's size, so this sums the sizes of earlier orders: with sizes 2
    * and 3, order 1 starts at flat index 2.
    */
   public int getParamIndex(int order) {
      
      int sum = 0;
      
      for(int i=0; i<order; i++) {
         
         int ct=0;
         for(int j=0; j<getParamsAt(i).size(); j++)
            ct = j+1;
         sum += ct;
      }
      return sum;
   }
   
   
   /**
    * Later orders shift down by one.
    */
   public void remove(int order) {
      orderedParamSet.remove(order);
   }
}
