/*
 * Serializable holder for one goods order's detail, grouping the order, its required vehicle, its
 * items, flow and track records, the current carrier's quote, a complaint and a refund into one
 * object. Each part is a nested class with public fields only and no logic. The nested classes are
 * non-static inner classes, so each instance keeps a hidden reference to an enclosing
 * GoodsDetailEntity, and serializing one writes that enclosing object too.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailEntity implements Serializable{

	/**
	 * Date fields across these classes use the Long wrapper so they can be null, while primitive
	 * ids and counts default to 0 when never set.
	 */
	public Complaint complaint;
     /**
      * Flows and tracks arrive as lists of records, each record carrying its own orderId.
      */
     public List<GoodsDetailEntity.Flows> flows;
     public List<GoodsDetailEntity.Items> items;
     public GoodsDetailEntity.MyQuote myQuote;
     public GoodsDetailEntity.Order order;
     public GoodsDetailEntity.Refund refund;
     public GoodsDetailEntity.Required required;
     public List<GoodsDetailEntity.Tracks> tracks;
     
    public class Complaint implements Serializable {
         public Long createDate;
         public long id;
         public long orderId;
         public int refundMoney;
         public String refundReason;
         public int refundType;
         public int serial;
         public int status;
         public int type;
         public Long updateDate;
    }
    
    public class Flows implements Serializable {
         public Long createDate;
         public Long datetime;
         public long id;
         public long orderId;
         public int status;
         public Long updateDate;
    }
    
    public class Items implements Serializable {
         public int amount;
         public String description;
         public long id;
         public String name;
         public long orderId;
         public int volume;
         public int weight;
    }
    
    public class MyQuote implements Serializable {
         public long carrierId;
         public int carrierType;
         public Long createDate;
         public int deleteFlag;
         public long id;
         public long orderId;
         public int payCarriage;
         public int status;
         public Long updateDate;
    }
    
    /**
     * Order totalWeight is a Double here, unlike the int totalWeight on OrderEntity, so it can
     * hold decimals or be null.
     */
    public class Order implements Serializable {
         public long carrierId;
         public int carrierType;
         public String consigneeAddress;
         public long consigneeAddressId;
         public String consigneeAddressStreet;
         public String consigneeCompany;
         public String consigneeName;
         public String consigneePhone;
         public long id;
         public String number;
         public int payCarriage;
         public int payChannel;
         public int payType;
         public int quoteCount;
         public String shipperAddress;
         public long shipperAddressId;
         public String shipperAddressStreet;
         public String shipperCompany;
         public long shipperId;
         public String shipperName;
         public String shipperPhone;
         public int status;
         public Double totalWeight;
         public int type;
    }
    
    public class Refund implements Serializable {
         public Long createDate;
         public long id;
         public long orderId;
         public int refundMoney;
         public String refundReason;
         public int serial;
         public int status;
         public int type;
         public Long updateDate;
    }
    
    /**
     * Holds the vehicle model as both vehicleModelId and vehicleModelName, next to fromId, toId
     * and size figures in loadCapacity and longness.
     */
    public class Required implements Serializable {
         /**
          * All three dates may be null.
          */
         public Long arrivalDate;
         public long fromId;
         public long id;
         public int loadCapacity;
         public int longness;
         public long orderId;
         public Long pickupDate;
         public Long takeDate;
         public long toId;
         public long vehicleModelId;
         public String vehicleModelName;
         public int vehicleStatus;
    }

    /**
     * Tracks add an address string to the same createDate, datetime, id, orderId, status and
     * updateDate fields that Flows has.
     */
    public class Tracks implements Serializable {
         public String address;
         public Long createDate;
         public Long datetime;
         public long id;
         public long orderId;
         public int status;
         public Long updateDate;
    }
    
}
