/*
 * Under Robolectric, checks three things: every public field of every nested class of R resolves
 * to the resource named after the app package, that class and that field; there are six such
 * fields in all; and the C2D_MESSAGE permission is declared.
 */
package com.GarlaTo.ProductName;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.GarlaTo.ProductName.resources.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void everyIdOfRNamesItsPackagedResourceAndThePermissionIsDeclared() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		int checked = 0;

		for (Class<?> type: R.class.getDeclaredClasses())
		{
			for (Field field: type.getFields())
			{
				String name = "com.GarlaTo.ProductName:" + type.getSimpleName() + "/" + field.getName();
				// getResourceName throws if the id is unknown, so an unpackaged resource fails
				// here.
				assertEquals(name, context.getResources().getResourceName(field.getInt(null)));
				checked++;
			}
		}

		assertEquals(6, checked);
		assertEquals(Manifest.permission.C2D_MESSAGE, context.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).name);
	}
}
