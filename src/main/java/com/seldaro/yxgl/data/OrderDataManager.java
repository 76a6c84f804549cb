/*
 * Stores OrderStruct records in tb_order_info through one lazily created shared instance. Each row
 * holds the order_id and the serialized message in sblob. addOrderInfo inserts one record inside a
 * transaction, deleteOrderInfo removes records by order id, and getAllOrderInfo parses every row
 * back into a list.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.OrderStruct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class OrderDataManager {
    private static OrderDataManager mInstance = null;

    public static OrderDataManager getInstance() {
        // The instance is built on the first call and reused by every later call.
        if (mInstance == null){
            mInstance = new OrderDataManager();
        }

        return mInstance;
    }

    private OrderDataManager() {}

    public void addOrderInfo(OrderStruct orderInfo) {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            db.beginTransaction();
            // The inner finally always ends the transaction. The transaction commits only when
            // setTransactionSuccessful was reached; otherwise the insert is rolled back and the
            // outer catch prints the exception.
            try {
                ContentValues values = new ContentValues();
                values.put("order_id", orderInfo.getOrderId());
                values.put("sblob", orderInfo.toByteArray());
                db.insert("tb_order_info", null, values);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteOrderInfo(String orderId) {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        try {
            // The id is bound as a query argument, and every row with that order_id is removed.
            db.delete("tb_order_info", "order_id=?", new String[]{orderId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<OrderStruct> getAllOrderInfo() {
        List<OrderStruct> orderList = new ArrayList<OrderStruct>();
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM tb_order_info";
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                // Looking the column up by name keeps this read independent of the table's column
                // order.
                byte[] data = cursor.getBlob(cursor.getColumnIndex("sblob"));

                OrderStruct fs = OrderStruct.parseFrom(data);

                orderList.add(fs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orderList;
    }
}
