/*
 * Builds a headless Chrome WebDriver from a chromedriver binary bundled on the classpath. The
 * binary name is chosen by operating system and the file is copied into a Driver directory under
 * the working directory. Its path is registered through the webdriver.chrome.driver system
 * property before the driver starts with Chrome options wrapped in capabilities. Each call starts
 * a new browser and also keeps it in the driver field.
 */
package com.zenletor.deploy.util

import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.SystemUtils
import org.openqa.selenium.WebDriver
import org.openqa.selenium.chrome.ChromeDriver
import org.openqa.selenium.chrome.ChromeOptions
import org.openqa.selenium.remote.CapabilityType
import org.openqa.selenium.remote.DesiredCapabilities
import org.springframework.util.ResourceUtils

class GetDriver {

	WebDriver driver

	public WebDriver get_driver() throws IOException{
		// Fallback name used when the OS is none of Windows, macOS or Linux.
		String file_name = "chrome64"
		if(SystemUtils.IS_OS_WINDOWS) {
			file_name = "chromedriver.exe"
		} else if(SystemUtils.IS_OS_MAC_OSX){
			file_name = "chromedriver"
		} else if(SystemUtils.IS_OS_LINUX){
			file_name = "chromedriver"
		}

		// Fails with an exception if no classpath resource of that name exists.
		URL srcFile = ResourceUtils.getURL("classpath:"+file_name)
		File f = new File("Driver")
		if(!f.exists()) {
			f.mkdirs()
		}
		// Copy the bundled driver out of the classpath once
		File chromeDriver = new File("Driver"+File.separator +file_name)
		// An existing copy is reused, so a changed bundled binary is only picked up after the
		// local file is deleted.
		if(!chromeDriver.exists()) {
			FileUtils.copyURLToFile(srcFile, chromeDriver)
			chromeDriver.setExecutable(true, false)
		}

		// Must be set before the ChromeDriver is constructed, since that is where the executable
		// path is read.
		System.setProperty("webdriver.chrome.driver", chromeDriver.getAbsolutePath())
		ChromeOptions chromeOptions = new ChromeOptions()
		chromeOptions.addArguments("--headless","--no-sandbox")

		if(SystemUtils.IS_OS_WINDOWS){
			chromeOptions.addArguments("--disable-gpu")
		} else if (SystemUtils.IS_OS_LINUX){
			chromeOptions.addArguments("window-size=1280,1024")
		}


		DesiredCapabilities desiredCapabilities = DesiredCapabilities.chrome()
		desiredCapabilities.setCapability(CapabilityType.ACCEPT_SSL_CERTS, false)
		desiredCapabilities.setCapability("acceptInsecureCerts", false)
		desiredCapabilities.setCapability(ChromeOptions.CAPABILITY, chromeOptions)


		driver = new ChromeDriver(desiredCapabilities)
		return driver
	}
}
